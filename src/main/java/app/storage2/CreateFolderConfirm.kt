/*
 * Runs as a callback that takes a permission-grant flag. When the flag is true, it finds the
 * document tree of the parent folder and creates the named directory there. On success it hands
 * back to the dialog to finish; on failure it shows a toast or the exception text. A false flag
 * does nothing.
 */
package app.storage2

import androidx.appcompat.app.AlertDialog
import app.storage.findDocumentFile
import app.storage.getFileName
import app.storage.getParentPath
import app.storage.reportException
import app.storage.showErrorMessage
import app.storage.showToastFromResource
import com.qualedex.photo.on.photo.R

class CreateFolderConfirm(
    private val creator: CreateFolderDialog,
    private val newName: String,
    private val dialog: AlertDialog,
) : (Boolean) -> Unit {

    override fun invoke(granted: Boolean) {
        if (granted) {
            try {
                val newFolderTree =
                    findDocumentFile(creator.activity, getParentPath(newName))
                val newFolder = newFolderTree?.createDirectory(newName.getFileName())

                // A null result covers both a missing parent tree and a failed createDirectory,
                // and in either case the dialog is not dismissed.
                if (newFolder != null) {
                    creator.createFolder(dialog, newName)
                } else {
                    creator.activity.showToastFromResource(R.string.unknown_error_occurred)
                }
            } catch (e: SecurityException) {
                reportException(e)
                creator.activity.showErrorMessage(e.toString())
            }
        }
    }
}
