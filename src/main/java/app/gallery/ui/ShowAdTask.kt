/*
 * Starts deleting the selected images on a background thread. Then it shows the interstitial ad if
 * the activity exists, the ad is ready and the user is not ads-free.
 */
package app.gallery.ui

import app.storage.interstitialMaxAd
import app.storage.prepareAdEnvironment
import app.storage.runOnBackgroundThread
import app.storage.isAdsFree

class ShowAdTask(val owner: ImageGridAdapter) : () -> Unit {

    override operator fun invoke() {
        runOnBackgroundThread(DeleteSelectedTask(owner))
        val context = owner.activity ?: return
        prepareAdEnvironment(context)
        val ad = interstitialMaxAd ?: return
        if (!isAdsFree(context) && ad.isReady) {
            ad.showAd()
        }
    }
}
