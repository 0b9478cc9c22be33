/*
 * Runs when the media scanner has finished with the saved file. It opens ViewImageActivity for a
 * result with request code 70 and passes the scanned path as the "path" extra.
 */
package app.filter

import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import com.qualedex.photo.on.photo.ImageAdderActivity
import com.qualedex.photo.on.photo.ViewImageActivity

/** Before Android Q: once the saved picture is scanned, the viewer opens on its file path. */
class ImageScanListener(flag: Boolean, private val activity: ImageAdderActivity) :
    MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String, uri: Uri?) {
        activity.startActivityForResult(Intent(activity, ViewImageActivity::class.java).putExtra("path", path), 70)
    }
}
