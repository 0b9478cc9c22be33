/*
 * Sets up one banner MaxAdView and the interstitial, gated by ads-free state, network and consent.
 * Construction checks the stored consent status: UNKNOWN starts a consent info request raced by a
 * delayed timeout task, and both report through ConsentChoiceHandler back into initAds. Any known
 * status calls initAds at once. initAds first initializes the AppLovin SDK through
 * AppLovinInitListener when needed, otherwise it sets consent and loads ads. loadBanner,
 * updateAutoRefresh and attachTo then show, refresh, tear down or place the same adView.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.storage.*
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.google.ads.consent.ConsentInformation
import kotlin.jvm.internal.Ref.BooleanRef

/**
 * Owns one banner MaxAdView and the interstitial load; registers itself as BillingManager's
 * pro-status listener on construction.
 */
class BannerAdManager(
    @JvmField val activity: Activity,
    placement: String,
    @JvmField val adUnitId: String,
    val bannerEnabled: Boolean,
    @JvmField val interstitialEnabled: Boolean,
    val adSize: Int = 0
) {
    /**
     * An adSize of 300 selects the MREC format, which attachTo sizes to 300x250 dp; any other
     * value uses the two-argument constructor's default format.
     */
    var adView: MaxAdView =
        if (adSize == 300) MaxAdView(
            adUnitId,
            MaxAdFormat.MREC,
            activity
        ) else MaxAdView(
            adUnitId,
            activity
        )

    /**
     * Nothing is loaded when ads-free or offline, but the pro-status listener at the end of this
     * block is registered in every case.
     */
    init {
        if (!isAdsFree(activity) && isNetworkAvailable(activity)) {
            prepareAdEnvironment(activity)
            if (getConsentStatus(activity)
                    .equals("UNKNOWN", ignoreCase = true)
            ) {
                val consentHandler = ConsentChoiceHandler(
                    activity,
                    this
                )
                val information =
                    ConsentInformation.getInstance(activity)
                // Test devices are added before the request below so they apply to it.
                for (deviceHash in AdTestDevices.testDeviceHashes) {
                    information.addTestDevice(deviceHash)
                }
                // consentResolved is shared: ConsentUpdateListener acts only while it is false and
                // sets it on its first call, and the timeout task gets the same flag and handler
                // and runs 1000 ms after posting.
                val consentResolved = BooleanRef()
                val timer = ConsentTimeoutTask(consentResolved, consentHandler, 3)
                Handler(Looper.getMainLooper()).postDelayed(timer, 1000)
                information.requestConsentInfoUpdate(
                    arrayOf("pub-0000000000000000"),
                    ConsentUpdateListener(consentResolved, activity, consentHandler)
                )
            } else if (getConsentStatus(activity)
                    .equals("PERSONALIZED", ignoreCase = true)
            ) {
                // PERSONALIZED gives consent true; any other known status, for example
                // NON_PERSONALIZED, falls to the false branch.
                initAds(activity, true)
            } else {
                initAds(activity, false)
            }
        }
        // Registered even when the ad load was skipped, so a later pro purchase can still tear the
        // banner down through AdsToggleHandler.
        BillingManager.proStatusListener = AdsToggleHandler(this)
    }

    companion object {
        @JvmStatic
        fun loadBanner(manager: BannerAdManager, context: Context) {
            if (!isAdsFree(context) && manager.bannerEnabled) {
                val adView = manager.adView
                adView.showView()
                adView.setListener(BannerAdListener(manager, context))
                adView.loadAd()
            } else {
                if (manager.adView.visibility != View.GONE) {
                    manager.adView.destroy()
                    manager.adView.hideView()
                }
            }
        }
    }

    /**
     * Auto-refresh starts only when noAutoRefresh is true, ads are not off and the network is up;
     * every other combination destroys and hides the banner.
     */
    fun updateAutoRefresh(noAutoRefresh: Boolean) {
        if (!isAdsFree(activity) && noAutoRefresh && isNetworkAvailable(activity)) {
            prepareAdEnvironment(activity)
            adView.startAutoRefresh()
        } else {
            prepareAdEnvironment(activity)
            adView.destroy()
            adView.hideView()
        }
    }

    fun initAds(
        activity: Activity,
        consent: Boolean
    ) {
        // Consent is applied to AppLovin privacy settings before anything loads, and an empty
        // adUnitId skips the banner but not the interstitial.
        if (AppLovinSdk.getInstance(activity).isInitialized) {
            AppLovinPrivacySettings.setHasUserConsent(
                consent,
                this.activity
            )
            if (adUnitId.isNotEmpty()) {
                loadBanner(this, activity)
            }
            // An interstitial is created or reloaded only when at least 15 minutes have passed
            // since the last ad.
            if (interstitialEnabled && isAdDue(activity.adPrefs, 15)) {
                prepareAdEnvironment(activity)
                // An existing interstitial is reused: a null one is created, listened to and
                // loaded, a not-ready one is reloaded, and a ready one is left as it is.
                val ad = interstitialMaxAd
                if (ad == null) {
                    val ad = MaxInterstitialAd("YOUR_AD_UNIT_ID", activity)
                    ad.setListener(InterstitialAdListener(activity))
                    ad.loadAd()
                    interstitialMaxAd = ad
                } else if (!ad.isReady) {
                    val ad = interstitialMaxAd
                    if (ad == null) {
                        throw UninitializedPropertyAccessException(
                            "lateinit property interstitialMaxAd has not been initialized"
                        )
                    } else {
                        ad.loadAd()
                    }
                }
            }
        } else {
            // Before the SDK is up nothing is loaded here; the consent flag and this manager
            // travel to AppLovinInitListener with the init call.
            AppLovinSdk.getInstance(activity).setMediationProvider("max")
            AppLovinSdk.getInstance(activity).initializeSdk(
                AppLovinInitListener(
                    activity,
                    this,
                    consent
                )
            )
        }
    }

    /**
     * Adds adView to layout and sizes the layout; the margins go to the passed view's layout
     * params, and both casts throw unless those params are MarginLayoutParams.
     */
    fun attachTo(
        layout: RelativeLayout,
        view: View?,
        marginLeft: Int,
        marginTop: Int,
        marginRight: Int,
        marginBottom: Int
    ) {
        if (!isAdsFree(activity) && isNetworkAvailable(activity) && bannerEnabled) {
            prepareAdEnvironment(activity)
            layout.addView(adView)
            if (view != null) {
                val params =
                    view.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(
                    marginLeft,
                    marginTop,
                    marginRight,
                    marginBottom
                )
            }
            prepareAdEnvironment(activity)
            // MREC gets 300x250 dp in width and height; other formats only get a height of 50 dp,
            // with the width left unchanged.
            if (adSize == 300) {
                val params =
                    layout.layoutParams as ViewGroup.MarginLayoutParams
                params.width = 300.dpToPx()
                params.height = 250.dpToPx()
            } else {
                val params =
                    layout.layoutParams as ViewGroup.MarginLayoutParams
                params.height = 50.dpToPx()
            }
        }
    }
}
