/*
 * Opens the folder-name dialog on the picker's current path, with DismissOnSelect as its result
 * handler; any kind other than 1 ignores the click.
 */
package app.filter

import android.view.View
import app.storage2.CreateFolderDialog
import app.storage2.DismissOnSelect
import app.storage2.FilePickerDialog

/**
 * Kind 1: the picker's new-folder button; the new folder is chosen and the picker closed.
 */
class CreateFolderFabClickListener(private val owner: FilePickerDialog, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> CreateFolderDialog(owner.activity, owner.currentPath, DismissOnSelect(owner))
        }
    }
}
