/*
 * Runs once the AppLovin SDK reports it is initialized, and sets up ads for the BannerAdManager it
 * was built with. It mutes SDK audio and passes on the stored consent flag. It loads a banner when
 * the manager has an ad unit id. When interstitials are enabled and AppUtilsKt reports an ad as
 * due, it makes sure the shared interstitial in AppUtilsKt.interstitialMaxAd exists and is
 * loading.
 */
package app.ads;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import app.storage.AppUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener {
    public final Activity activity;
    public final BannerAdManager adManager;
    public final boolean hasUserConsent;

    public AppLovinInitListener(Activity activity, BannerAdManager bannerAdManager, boolean hasUserConsent) {
        this.activity = activity;
        this.adManager = bannerAdManager;
        this.hasUserConsent = hasUserConsent;
    }

    @Override // com.applovin.sdk.AppLovinSdk.SdkInitializationListener
    public final void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
        Activity context = this.activity;
        BannerAdManager this$0 = this.adManager;
        boolean z = this.hasUserConsent;
        AppLovinSdk.getInstance(context).getSettings().setMuted(true);
        // Consent is set against the manager's own activity, while muting and the banner use this
        // listener's activity.
        AppLovinPrivacySettings.setHasUserConsent(z, this$0.activity);
        // An empty adUnitId skips the banner but not the interstitial check below.
        if (this$0.adUnitId.length() > 0) {
            BannerAdManager.loadBanner(this$0, context);
        }
        if (this$0.interstitialEnabled && AppUtilsKt.isAdDue(AppUtilsKt.getAdPrefs(context), 15)) {
            AppUtilsKt.prepareAdEnvironment(context);
            MaxInterstitialAd maxInterstitialAd = AppUtilsKt.interstitialMaxAd;
            // A missing interstitial is created, given a listener and loaded. It is then kept in
            // AppUtilsKt.interstitialMaxAd so later calls reuse it.
            if (maxInterstitialAd == null) {
                MaxInterstitialAd maxInterstitialAd2 = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", context);
                maxInterstitialAd2.setListener(new InterstitialAdListener(context));
                maxInterstitialAd2.loadAd();
                AppUtilsKt.interstitialMaxAd = maxInterstitialAd2;
            } else if (!maxInterstitialAd.isReady()) {
                MaxInterstitialAd maxInterstitialAd3 = AppUtilsKt.interstitialMaxAd;
                if (maxInterstitialAd3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("interstitialMaxAd");
                    throw null;
                }
                maxInterstitialAd3.loadAd();
            }
        }
    }
}
