/*
 * Turns a preference click into a folder picker that starts at the current save folder; other
 * kinds do nothing.
 */
package listeners

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import app.gallery.SaveCheckedDocumentHandler
import app.storage.getSaveDirectory
import app.storage2.FilePickerDialog
import base.AppActivity

/** Kind 3: SAVE_DIRECTORY_OLD opens the folder picker on the save folder; the chosen one is stored. */
class SaveDirectoryClickListener(
    private val preference: Preference,
    private val activity: AppCompatActivity,
    private val kind: Int
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(clicked: Preference): Boolean {
        when (kind) {
            // The activity must also be an AppActivity or the cast throws; the dialog object is
            // not kept here.
            3 -> FilePickerDialog(
                activity as AppActivity, activity.getSaveDirectory(), true,
                SaveCheckedDocumentHandler(activity, activity, preference)
            )
        }
        // true marks the click as handled.
        return true
    }
}
