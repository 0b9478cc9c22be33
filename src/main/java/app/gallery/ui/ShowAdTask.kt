package app.gallery.ui

import app.storage.interstitialMaxAd as interstitialAd
import app.storage.prepareAdEnvironment as loadInterstitialAd
import app.storage.runOnBackgroundThread
import app.storage.isAdsFree as shouldSkipAd

class ShowAdTask(val owner: ImageGridAdapter) : () -> Unit {

    override operator fun invoke() {
        // Deletion starts in the background first, so it runs whether or not an ad is shown.
        runOnBackgroundThread(DeleteSelectedTask(owner))
        val context = owner.activity ?: return
        loadInterstitialAd(context)
        val ad = interstitialAd ?: return
        // The ad is shown only when it is not skipped and reports ready.
        if (!shouldSkipAd(context) && ad.isReady) {
            ad.showAd()
        }
    }
}
