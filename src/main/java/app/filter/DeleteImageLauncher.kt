/*
 * When invoked, passes a DeleteImageTask for the activity and path to runOnBackgroundThread.
 */
package app.filter

import app.storage.runOnBackgroundThread
import com.qualedex.photo.on.photo.ViewImageActivity

class DeleteImageLauncher(private val activity: ViewImageActivity, private val filePath: String) : () -> Unit {
    override operator fun invoke() {
        runOnBackgroundThread(DeleteImageTask(activity, filePath))
    }
}
