/*
 * Carries out a rename once a flag confirms it: it finds the document for path, renames it through
 * DocumentsContract, then updates the media record on a background thread and rescans the old and
 * new paths, with RenameCompletion handling the end of the scan. An exception shows an error
 * message and posts BooleanCallbackRunnable with 0 on the UI thread. A missing or mismatched
 * document posts PurchaseQueryTask with 3 instead.
 */
package app.storage2

import android.app.Activity
import android.provider.DocumentsContract
import app.ads.PurchaseQueryTask
import app.storage.*
import java.io.File
import java.io.FileNotFoundException

class RenameFileAction(
    private val activity: Activity,
    private val path: String,
    private val newName: String,
    private val requester: RenameDialog,
    private val callback: ((Boolean) -> Unit)?
): (Boolean) -> Unit {

    override fun invoke(renamed: Boolean) {
        // A false flag does nothing, so the callback is never run in that case.
        if (renamed) {
            val df = getDocumentFileForUri(activity, path) ?:
                findDocumentFile(activity, path)
            // Goes ahead only when the document's kind, directory or file, matches what exists on
            // disk at path.
            if (df != null && File(path).isDirectory() == df.isDirectory) {
                try {
                    try {
                        DocumentsContract.renameDocument(
                            activity.applicationContext.contentResolver,
                            df.uri,
                            newName.getFileName()
                        )
                    }
                    catch (ignored: FileNotFoundException) {
                        // a missing document is not treated as an error
                    }
                    runOnBackgroundThread(
                        UpdateMediaRecordAction(path, activity, newName)
                    )
                    requester.scanFiles(
                        activity, arrayOf(path, newName).toArrayList(),
                        RenameCompletion(requester, activity, path, callback)
                    )
                } catch (e: Exception) {
                    activity.showErrorMessage(e.toString())
                    activity.runOnUiThread(
                        BooleanCallbackRunnable(callback, 0)
                    )
                }
            }
            else {
                activity.runOnUiThread(PurchaseQueryTask(callback, 3))
            }
        }
    }
}
