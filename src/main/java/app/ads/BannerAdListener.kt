/*
 * Receives the banner's AppLovin MAX callbacks. A click stamps the current time into the ad-shown
 * record and into a preference. Both a load and a failed load post an AdLoadedEvent on the default
 * EventBus. The remaining callbacks do nothing.
 */
package app.ads

import android.content.Context
import androidx.preference.PreferenceManager
import app.storage.*
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import org.greenrobot.eventbus.EventBus

class BannerAdListener(
    private val adHost: BannerAdManager,
    private val context: Context
) : MaxAdViewAdListener {

    override fun onAdDisplayed(ad: MaxAd?) {}

    /**
     * One timestamp goes to recordAdShown and to LAST_BANNER_CLICK or LAST_BANNER_NOTIF_CLICK,
     * chosen by interstitialEnabled.
     */
    override fun onAdClicked(ad: MaxAd) {
        if (adHost.interstitialEnabled) {
            val currentTime = System.currentTimeMillis()
            recordAdShown(context, currentTime)
            val prefs =
                PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putLong("LAST_BANNER_CLICK", currentTime).apply()
        } else {
            val currentTime = System.currentTimeMillis()
            recordAdShown(context, currentTime)
            val prefs =
                PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putLong("LAST_BANNER_NOTIF_CLICK", currentTime).apply()
        }
    }

    override fun onAdLoadFailed(
        adUnitId: String,
        error: MaxError
    ) {
        // A failure posts the same event as a successful load, so a subscriber gets one event per
        // load attempt whatever its outcome.
        EventBus.getDefault().post(AdLoadedEvent())
    }

    override fun onAdLoaded(ad: MaxAd) {
        EventBus.getDefault().post(AdLoadedEvent())
    }

    override fun onAdExpanded(ad: MaxAd) {}

    override fun onAdCollapsed(ad: MaxAd) {}

    override fun onAdHidden(ad: MaxAd) {}

    override fun onAdDisplayFailed(
        ad: MaxAd,
        error: MaxError
    ) {
    }
}
