/*
 * Builds and shows a storage picker as a titled dialog with radio buttons. It always offers
 * internal storage, and it offers the SD card only when a second volume is detected. Each button
 * starts checked when its root equals the root of the given path. Clicks go to RadioCallback or
 * StorageClickListener together with this instance, which exposes the group, the dialog and
 * callback for them.
 */
package app.storage2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.filter.*
import app.storage.*
import base.AppActivity
import com.qualedex.photo.on.photo.R

class StorageChooserDialog(
    val activity: AppActivity,
    currPath: String,
    val callback: (String) -> Unit
) {
    var radioGroup: RadioGroup
    var dialog: AlertDialog

    init {
        val inflater = LayoutInflater.from(activity)
        val resources = activity.resources
        val layoutParams = RadioGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val view = inflater.inflate(R.layout.dialog_rg, null)
        radioGroup = view.findViewById(R.id.rg_dialog)
        // Reduced to its storage root so it can be compared directly with each volume's root path.
        val currentPath = currPath.getStorageRootForPath(activity)

        val internalRadioButton = inflater.inflate(
            R.layout.radio_button, null
        ) as RadioButton
        // Fixed ids 1 and 2 tell the internal and SD options apart within the group.
        internalRadioButton.setId(1)
        internalRadioButton.setText(resources.getString(R.string.internal))
        internalRadioButton.setChecked(
            currentPath == getInternalStoragePath(internalRadioButton.context)
        )
        internalRadioButton.setOnClickListener(RadioCallback(this, 2))
        if (internalRadioButton.isChecked()) {
            internalRadioButton.id
        }
        radioGroup.addView(internalRadioButton, layoutParams)

        // The SD option appears only with a non-empty SD path and at least two app file
        // directories or two volume paths, for example internal storage plus one card.
        if (getSdCardPath(activity).isNotEmpty() &&
            (ContextCompat.getExternalFilesDirs(activity, null).size >= 2 ||
            activity.getStorageVolumePaths().size >= 2)) {
            val sdRadioButton = inflater.inflate(
                R.layout.radio_button, null
            ) as RadioButton
            sdRadioButton.setId(2)
            sdRadioButton.setText(resources.getString(R.string.sd_card))
            sdRadioButton.setChecked(
                currentPath == getSdCardPath(sdRadioButton.context)
            )
            sdRadioButton.setOnClickListener(StorageClickListener(this, 4))
            if (sdRadioButton.isChecked()) {
                sdRadioButton.id
            }
            radioGroup.addView(sdRadioButton, layoutParams)
        }
        val builder = AlertDialog.Builder(activity)
        val dialog = builder.create()

        activity.showTitledDialog(
            view, dialog,
            R.string.select_storage
        )
        this.dialog = dialog
    }
}
