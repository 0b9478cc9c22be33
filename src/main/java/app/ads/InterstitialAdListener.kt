/*
 * Keeps the shared interstitialMaxAd reloaded and the last-ad time current, so isAdDue measures
 * the next gap from when this ad was last seen.
 */
package app.ads

import android.content.Context
import app.storage.interstitialMaxAd
import app.storage.recordAdShown
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError

/**
 * Records when the interstitial is shown, and loads the next one once it is closed or fails to
 * show.
 */
class InterstitialAdListener(private val context: Context) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {}

    override fun onAdDisplayed(ad: MaxAd) = recordAdShown(context)

    override fun onAdHidden(ad: MaxAd) {
        // Stamped again on close, so the gap runs from when the user leaves the ad.
        recordAdShown(context)
        interstitialMaxAd?.loadAd()
    }

    override fun onAdClicked(ad: MaxAd) {}

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        interstitialMaxAd?.loadAd()
    }
}
