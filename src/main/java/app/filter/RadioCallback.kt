/*
 * Gives the chooser's callback the internal storage path and then dismisses the dialog, so the
 * callback runs while the dialog is still showing; other kinds do nothing.
 */
package app.filter

import android.view.View
import app.storage.getInternalStoragePath
import app.storage2.StorageChooserDialog

/**
 * Kind 2: the storage chooser's internal storage entry.
 */
class RadioCallback(private val owner: StorageChooserDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            2 -> {
                owner.callback(getInternalStoragePath(owner.activity))
                owner.dialog.dismiss()
            }
        }
    }
}
