/*
 * Deletes one image, then finishes the activity: on Q or above through the content resolver,
 * otherwise through runFileTask with the path turned into a file item.
 */
package app.filter

import android.net.Uri
import android.provider.BaseColumns
import app.storage.isQOrAbove
import app.storage.runFileTask
import app.storage.toFileItem
import com.qualedex.photo.on.photo.ViewImageActivity
import java.io.File

class DeleteImageTask(private val activity: ViewImageActivity, private val filePath: String) : () -> Unit {
    override operator fun invoke() {
        if (isQOrAbove()) {
            // the path holds the content URI followed by the media id after the last '/'
            val mediaUri = filePath.substring(0, filePath.lastIndexOf("/"))
            // For a path ending in '/media/42', the id is '42', matched against the _ID column.
            val mediaId = filePath.substring(filePath.lastIndexOf("/") + 1)
            activity.contentResolver.delete(
                Uri.parse(mediaUri),
                BaseColumns._ID + " = ?",
                arrayOf(mediaId)
            )
        } else {
            activity.runFileTask(
                fileItem = File(filePath).toFileItem(),
            )
        }

        // Runs after either branch.
        activity.finish()
    }
}
