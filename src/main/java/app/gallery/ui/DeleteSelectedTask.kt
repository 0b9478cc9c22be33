/*
 * Deletes the grid's selected images from storage, then drops them from the list and refreshes the
 * rows. It gathers the selected items and their current positions from the adapter. On Android Q
 * and above it deletes each item through the content resolver; on older releases it uses
 * runFileTask. Finally it posts the list removal and the selection update to the UI thread. It
 * returns at once when nothing is selected.
 */
package app.gallery.ui

import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import app.common.UpdateSelectionRunnable
import app.model.FileItemDir
import app.storage.isDirectoryPath
import app.storage.isQOrAbove
import app.storage.runFileTask
import app.storage.toFileItem
import java.io.File

class DeleteSelectedTask(val owner: ImageGridAdapter) : () -> Unit {

    override operator fun invoke() {
        if (owner.selectedIds.isEmpty()) return
        val itemsToDelete = owner.images.filterTo(ArrayList()) { owner.selectedIds.contains(it.id) }
        val indices = mutableListOf<Int>()
        owner.selectedIds.toList().forEach {
            val position = owner.indexOfId(it)
            if (position != -1) indices.add(position)
        }
        // Positions are passed on highest first, so selected rows [2, 7] become [7, 2].
        indices.sortDescending()
        if (isQOrAbove()) {
            itemsToDelete.forEach {
                // The delete targets the item's path up to its last slash and matches the row by
                // _ID, so a path x/y/42 for id 42 deletes from x/y where _ID = 42.
                val parentUri = it.path.substring(0, it.path.lastIndexOf("/"))
                owner.activity.contentResolver.delete(parentUri.toUri(),
                    "${MediaStore.Images.Media._ID} = ?", arrayOf(it.id.toString()))
            }
        } else {
            // Delete single files individually and external files from SAF.
            itemsToDelete.forEach {
                val uri = it.path.toUri()
                // Document URIs are described from their DocumentFile, with childCount 0 and the
                // directory flag taken from the URI text; any other path is read as a plain File.
                val itemToDelete = if (DocumentsContract.isDocumentUri(owner.activity, uri)) {
                    DocumentFile.fromSingleUri(owner.activity, uri)!!.let { single ->
                        FileItemDir(
                            path = single.uri.toString(),
                            name = "${single.name}",
                            isDirectory = isDirectoryPath(single.uri.toString()),
                            childCount = 0,
                            size = single.length(),
                            modified = single.lastModified()
                        )
                    }
                } else File(it.path).toFileItem()
                owner.activity.runFileTask(itemToDelete)
            }
        }
        // Removed from the list only after every storage delete has been attempted, on the UI
        // thread together with the rows, so that the list never shows a count its rows lack.
        owner.activity.runOnUiThread {
            owner.images.removeAll(itemsToDelete)
            UpdateSelectionRunnable(owner, indices, 2).run()
        }
    }
}
