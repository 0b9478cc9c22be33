/*
 * When invoked, posts PurchaseQueryTask with the callback and 5 onto the activity's UI thread.
 */
package app.storage2

import android.app.Activity
import app.ads.PurchaseQueryTask

class NotifyResultAction(
    private val activity: Activity,
    private val callback: ((Boolean) -> Unit)?
): () -> Unit {

    override fun invoke() {
        activity.runOnUiThread(PurchaseQueryTask(callback, 5))
    }
}
