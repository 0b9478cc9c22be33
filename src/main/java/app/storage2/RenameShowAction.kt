/*
 * Runs once the rename dialog is shown. It focuses and selects the name field, then replaces the
 * positive button's listener with RenameClickListener, so a click no longer closes the dialog
 * automatically.
 */
package app.storage2

import androidx.appcompat.app.AlertDialog
import app.storage.focusAndSelectText
import com.qualedex.photo.on.photo.databinding.DialogRenameBinding

class RenameShowAction(
    private val dialog: AlertDialog,
    private val binding: DialogRenameBinding,
    private val renamer: RenameDialog
) : () -> Unit {

    override fun invoke() {
        focusAndSelectText(dialog, binding.etRenameTitle)
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener(RenameClickListener(binding, renamer, dialog))
    }
}
