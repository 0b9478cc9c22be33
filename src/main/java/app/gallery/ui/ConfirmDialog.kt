/*
 * Shows its dialog as soon as it is built. The OK button's listener calls back into confirm, which
 * dismisses the dialog before it runs the action.
 */
package app.gallery.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.ads.DismissDialogListener
import com.qualedex.photo.on.photo.R

/**
 * Asks to confirm [message]; OK runs [callback].
 */
class ConfirmDialog(activity: Activity, message: String, private val callback: () -> Unit) {
    private val dialog: AlertDialog = AlertDialog.Builder(activity).create().apply {
        setMessage(message)
        // This listener gets the ConfirmDialog with kind 1, while Cancel's gets the AlertDialog
        // itself with kind 0.
        setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), DismissDialogListener(this@ConfirmDialog, 1))
        setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), DismissDialogListener(this, 0))
        show()
    }

    /** The OK button: closes the dialog and runs the confirmed action. */
    fun confirm() {
        dialog.dismiss()
        callback()
    }
}
