/*
 * Sends the snackbar action to MainActivity.requestStoragePermission; any kind other than 1 leaves
 * the tap without effect.
 */
package app.filter

import android.view.View
import com.qualedex.photo.on.photo.MainActivity

/**
 * Kind 1: the storage snackbar's Allow action asks for the permission again.
 */
class PermissionRequestAction(private val target: MainActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> target.requestStoragePermission()
        }
    }
}
