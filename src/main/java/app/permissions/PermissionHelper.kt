/*
 * Keeps at most one pending action. The permission result runs it only when access is granted, and
 * it clears the slot either way.
 */
package app.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Checks the media-read permission for [fragment]'s actions, asking for it when it is missing.
 * Built before the fragment starts, because it registers the permission request.
 */
class PermissionHelper(fragment: Fragment) {
    private var pending: (() -> Unit)? = null
    private val request =
        fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) pending?.invoke()
            pending = null
        }

    /** Runs [action] now if the permission is granted, else once the user grants it. */
    fun runWithPermission(context: Context, action: () -> Unit) {
        if (ContextCompat.checkSelfPermission(context, READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            action()
        } else {
            // A second call before the answer replaces the first action, and the first one then
            // never runs.
            pending = action
            request.launch(READ_PERMISSION)
        }
    }

    companion object {
        /**
         * Chosen once per process from SDK_INT, because Android 13 gave image reads their own
         * permission.
         */
        val READ_PERMISSION = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
    }
}
