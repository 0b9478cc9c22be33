/*
 * Runs after a rename. It asks the rename dialog to remove the old path from MediaStore, then
 * posts PurchaseQueryTask to the UI thread with the optional callback and selector 4.
 */
package app.storage2

import android.app.Activity
import app.ads.PurchaseQueryTask

class RenameCompletion(
    private val renamer: RenameDialog,
    private val activity: Activity,
    private val filePath: String,
    private val callback: ((Boolean) -> Unit)?
) : () -> Unit {

    override fun invoke() {
        renamer.removeFromMediaStore(activity, filePath)
        activity.runOnUiThread(PurchaseQueryTask(callback, 4))
    }
}
