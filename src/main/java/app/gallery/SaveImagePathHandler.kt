/*
 * Handles the boolean result of an SD card access request. On true it stores the host's imagePath
 * under "IMAGE_PATH", shows a display form of it as the preference summary and, 750 ms later on
 * the main looper, posts a RefreshEvent so that subscribers reload. A false result changes
 * nothing.
 */
package app.gallery

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.model.RefreshEvent
import app.storage.basePath
import app.storage.imagePath
import app.storage.toDisplayPath
import org.greenrobot.eventbus.EventBus

class SaveImagePathHandler(private val activity: AppCompatActivity,private val host: AppCompatActivity,
                           private val preference: Preference) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        // Preferences and basePath come from activity, while imagePath and toDisplayPath come from
        // the activity passed in, which the call below sets to host.
        val getPath = { home: AppCompatActivity ->
            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            val path = home.imagePath
            preferences.edit().putString("IMAGE_PATH", path).apply()
            val new = home.toDisplayPath(activity.basePath)

            preference.summary = new
            Handler(Looper.getMainLooper()).postDelayed({
                // The event is posted from the main looper, so MAIN-mode subscribers such as
                // ImageListFragment handle it directly on that thread.
                EventBus.getDefault().post(RefreshEvent())
            }, 750
            )
        }
        if (result) {
            getPath(host)

        }
    }
}
