/*
 * Turns a consent status string into a consent flag for BannerAdManager.initAds: PERSONALIZED
 * gives true, NON_PERSONALIZED false, and any other value first opens the consent settings and
 * then passes false.
 */
package app.ads

import android.app.Activity
import app.storage.*

class ConsentChoiceHandler(
    private val activity: Activity,
    private val adHost: BannerAdManager
) : (String) -> Unit {

    override fun invoke(status: String) {
        val consent = when {
            status == "PERSONALIZED" -> true
            status == "NON_PERSONALIZED" -> false
            else -> {
                showConsentSettings(activity)
                false
            }
        }
        adHost.initAds(
            activity,
            consent
        )
    }
}
