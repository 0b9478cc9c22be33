/*
 * Performs a rename, then posts UiRunnable with selector 5 for the dialog to the UI thread. On
 * Android Q and above, it updates MediaStore's title and display name for the URI parsed from
 * filePath. Below Q, a document URI is renamed through DocumentsContract. A plain path is renamed
 * on disk, going through SD card access when the new path is on an SD card. A successful disk
 * rename removes the old MediaStore entry and scans the new path.
 */
package app.storage2

import android.content.ContentValues
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import app.ads.PurchaseQueryTask
import app.storage.getFileExtension
import app.storage.getParentPath
import app.storage.isQOrAbove
import app.storage.isSdCardPath
import app.storage.requestSdCardAccess
import app.ui.UiRunnable
import java.io.File

class RenameTask(
    private val renamer: RenameDialog,
    private val newName: String,
    private val dialog: AlertDialog
) : () -> Unit {

    override fun invoke() {
        if (isQOrAbove()) {
            val filePath = renamer.filePath
            // Stripping and then re-adding the extension keeps it once: with extension "jpg", both
            // "photo.jpg" and "photo" give "photo.jpg". A name without one gets none.
            var newFileName = newName.removeSuffix(".${renamer.extension}")
            if (renamer.extension.isNotEmpty()) newFileName += ".${renamer.extension}"
            val values = ContentValues().apply {
                // TITLE is the typed name cut at its last dot, so "photo.jpg" and "photo" both
                // give "photo"; DISPLAY_NAME keeps the extension computed above.
                put(MediaStore.MediaColumns.TITLE, newName.substringBeforeLast('.'))
                put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName)
            }

            renamer.activity.contentResolver.update(filePath.toUri(), values, null, null)
        } else {
            val activity = renamer.activity
            val filePath = renamer.filePath
            val fileUri = renamer.filePath.toUri()
            // isDocumentUri picks between a document-provider rename and a rename on disk.
            val currentDocument = DocumentsContract.isDocumentUri(activity, fileUri)

            if (currentDocument) {
                val fileDocument =
                    DocumentFile.fromTreeUri(activity, filePath.toUri()) as DocumentFile
                // This branch takes the extension from filePath, and keeps it once as above.
                val extension = getFileExtension(filePath)
                DocumentsContract.renameDocument(
                    activity.contentResolver,
                    fileDocument.uri,
                    "${newName.removeSuffix(".$extension")}.$extension"
                )
            } else {
                // This uses the same extension rule, and the file stays in its parent folder:
                // "/a/b.jpg" renamed to "c" becomes "/a/c.jpg".
                var newFileName = newName.removeSuffix(".${renamer.extension}")
                if (renamer.extension.isNotEmpty()) newFileName += ".${renamer.extension}"
                val newPath =
                    File(getParentPath(filePath), newFileName).absolutePath

                // For SD card paths, the rename is handed to RenameFileAction through
                // requestSdCardAccess instead of being done here.
                if (activity.isSdCardPath(newPath)) {
                    val pathAction =
                        RenameFileAction(activity, renamer.filePath, newPath, renamer, null)
                    activity.requestSdCardAccess(newPath, pathAction)
                } else {
                    // renameTo reports failure by returning false, not by throwing.
                    val success = File(renamer.filePath).renameTo(File(newPath))

                    if (success) {
                        // A renamed folder is scanned only at its own path, followed by
                        // ScanRenamedFolderAction; a renamed file goes through scanRecursively,
                        // which for a plain file scans just that one path.
                        if (File(newPath).isDirectory) {
                            renamer.removeFromMediaStore(activity, renamer.filePath)
                            renamer.scanFiles(
                                activity,
                                arrayListOf(newPath),
                                ScanRenamedFolderAction(activity, renamer, newPath, null)
                            )
                        } else {
                            renamer.removeFromMediaStore(activity, renamer.filePath)
                            renamer.scanRecursively(
                                activity,
                                arrayListOf(newPath),
                                NotifyResultAction(activity, null)
                            )
                        }
                    } else {
                        // A failed rename posts PurchaseQueryTask with selector 2 and no callback.
                        activity.runOnUiThread(PurchaseQueryTask(null, 2))
                    }
                }
            }
        }

        // This runs after every branch and does not wait for the background MediaStore delete or
        // the media scans to finish.
        renamer.activity.runOnUiThread(UiRunnable(renamer, dialog, 5))
    }
}
