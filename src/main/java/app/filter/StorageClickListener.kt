/*
 * Works like the internal storage entry but uses the SD card path: the chooser's callback gets the
 * path, then the dialog closes; other kinds do nothing.
 */
package app.filter

import android.view.View
import app.storage.getSdCardPath
import app.storage2.StorageChooserDialog

/**
 * Kind 4: the storage chooser's SD card entry.
 */
class StorageClickListener(private val owner: StorageChooserDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            4 -> {
                owner.callback(getSdCardPath(owner.activity))
                owner.dialog.dismiss()
            }
        }
    }
}
