/*
 * Runs the background delete job that runFileTask starts. It uses the document-tree delete for SD
 * card paths and the recursive File delete for everything else, removes the media-store row only
 * when the delete worked, and then reports the result.
 */
package app.storage

import android.app.Activity
import app.model.FileItemDir
import java.io.File

/**
 * Deletes [item] with everything in it, through the granted document tree when it lies on the SD
 * card, then its media-store row. [callback] gets whether the delete worked, on the UI thread when
 * [afterDeleteTask] is set.
 */
class FileProcessingTask(
    private val item: FileItemDir,
    private val activity: Activity,
    private val callback: ((Boolean) -> Unit)?,
    private val afterDeleteTask: Boolean
) : () -> Unit {
    override fun invoke() {
        val deleted = if (activity.isSdCardPath(item.path)) {
            findDocumentFile(activity, item.path)?.delete() == true
        } else {
            File(item.path).deleteRecursively()
        }
        // The path no longer exists at this point, so the directory check in deleteFromMediaStore
        // passes.
        if (deleted) activity.deleteFromMediaStore(item.path)
        if (afterDeleteTask) activity.runOnUiThread { callback?.invoke(deleted) } else callback?.invoke(deleted)
    }
}
