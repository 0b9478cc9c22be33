/*
 * Stores the chosen document string under "CHECKED_DOCUMENT" in the default shared preferences,
 * then requests SD card access for it, with SaveImagePathHandler receiving the boolean result.
 */
package app.gallery

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.storage.requestSdCardAccess

class SaveCheckedDocumentHandler(private val activity: AppCompatActivity, private val host: AppCompatActivity,
                                 private val preference: Preference) : (String) -> Unit {
    override fun invoke(document: String) {
        with(PreferenceManager.getDefaultSharedPreferences(activity)) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            this.edit().putString("CHECKED_DOCUMENT", document).apply()
        }
        activity.requestSdCardAccess(document, SaveImagePathHandler(activity, host, preference))
    }
}
