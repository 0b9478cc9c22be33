/*
 * Background step that first posts BooleanCallbackRunnable to the UI thread for the callback, then
 * rescans the single given path with RenameDialog.scanRecursively on the calling thread, so the
 * callback can run before the scan has ended.
 */
package app.storage2

import android.app.Activity
import app.storage.*

class ScanRenamedFolderAction(
    private val activity: Activity,
    private val requester: RenameDialog,
    private val path: String,
    private val callback: ((Boolean) -> Unit)?
): () -> Unit {

    override fun invoke() {
        // Code 1 goes to the callback before the scan starts. The scan is given no listener, so
        // nothing reports its outcome.
        activity.runOnUiThread(BooleanCallbackRunnable(callback, 1))
        requester.scanRecursively(activity, arrayOf(path).toArrayList(), null)
    }
}
