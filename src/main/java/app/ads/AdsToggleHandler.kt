/*
 * Reacts to a pro-status change: when ads-free becomes true, it prepares the ad environment, then
 * destroys the host's banner and hides it, while false does nothing.
 */
package app.ads

import app.storage.*
import com.applovin.mediation.ads.MaxAdView

class AdsToggleHandler(
    private val adHost: BannerAdManager
) : (Boolean) -> Unit {

    override fun invoke(isAdsFree: Boolean) {
        if (isAdsFree) {
            prepareAdEnvironment(adHost.activity)
            val adView: MaxAdView = adHost.adView
            adView.destroy()
            adView.hideView()
        }
    }
}
