/*
 * Opens the system details page of the app that owns the view's package; the package URI scheme
 * selects that app's page.
 */
package helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

/**
 * Follows up a snackbar's confirm dialog: on OK the app's system settings open, where a permission
 * that was denied can be granted.
 */
class SnackbarHelper {
    fun handleConfirm(activity: Activity, view: View) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", view.context.packageName, null))
        )
    }
}
