/*
 * Hands the OK click to the picker dialog's confirmSelection; any kind other than 3 makes the
 * click do nothing.
 */
package app.filter

import android.view.View
import app.storage2.FilePickerDialog

/**
 * Kind 3: the picker's OK button.
 */
class ConfirmSelectionClickListener(private val owner: FilePickerDialog, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            3 -> owner.confirmSelection()
        }
    }
}
