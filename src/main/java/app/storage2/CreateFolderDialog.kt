/*
 * Builds and shows a create-folder dialog under a given parent path. The positive button's
 * listener is attached in afterShow, once the button exists. Replacing it there stops a click from
 * closing the dialog automatically, so CreateFolderClickListener decides what happens.
 * createFolder is the exit that reports the name and closes the dialog.
 */
package app.storage2

import androidx.appcompat.app.AlertDialog
import app.storage.focusAndSelectText
import app.storage.showTitledDialog
import app.storage.toDisplayPath
import base.AppActivity
import com.qualedex.photo.on.photo.R
import com.qualedex.photo.on.photo.databinding.DialogCreateFolderBinding

class CreateFolderDialog(
    @JvmField val activity: AppActivity,
    @JvmField val path: String,
    val onCreate: (String) -> Unit
) {
    init {
        setUp()
    }

    private fun setUp() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_create_folder, null)
        val binding = DialogCreateFolderBinding.bind(view)
        // Trimming and then appending leaves exactly one trailing slash on whatever toDisplayPath
        // returns, so "/sdcard//" shows as "/sdcard/".
        binding.folderPath.text = activity.toDisplayPath(path).trimEnd('/') + "/"

        val builder = AlertDialog.Builder(activity).apply {
            setNegativeButton(R.string.cancel, null)
            setPositiveButton(R.string.ok, null)
        }
        val dialog = builder.create()
        activity.showTitledDialog(view, dialog, R.string.create_new_folder, afterShow = {
            focusAndSelectText(dialog, binding.folderName)
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener(CreateFolderClickListener(binding, this, dialog))
        })
    }

    fun createFolder(dialog: AlertDialog, newFolder: String) {
        // The caller gets the name without trailing slashes, and the dialog is dismissed only
        // after onCreate returns.
        onCreate(newFolder.trimEnd('/'))
        dialog.dismiss()
    }

}
