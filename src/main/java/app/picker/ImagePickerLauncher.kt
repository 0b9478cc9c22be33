/*
 * Runs the picker launch through runWithPermission, so a denied request never opens the picker and
 * a granted one opens it from the permission result.
 */
package app.picker

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import app.permissions.PermissionHelper

/** Opens the photo picker once the media-read permission is granted. */
class ImagePickerLauncher(
    private val helper: PermissionHelper,
    private val launcher: ActivityResultLauncher<Unit>
) {
    fun launch(context: Context) {
        helper.runWithPermission(context) { launcher.launch(Unit) }
    }
}
