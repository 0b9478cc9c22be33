/*
 * Moves the picker into a clicked entry when it is a directory and reloads; clicks on plain files
 * are ignored.
 */
package app.storage2

import app.model.FileItemDir

class DirectoryClickListener(private val owner: FilePickerDialog) : (FileItemDir) -> Unit {

    override fun invoke(it: FileItemDir) {
        if (it.isDirectory) {
            owner.currentPath = it.path
            owner.loadFiles()
        }
    }
}
