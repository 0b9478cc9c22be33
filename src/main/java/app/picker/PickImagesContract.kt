/*
 * Takes no input and launches ImagePickerActivity; the result is read from the images extra only
 * when the result code is RESULT_OK.
 */
package app.picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.model.MediaItem

/** Starts [ImagePickerActivity]; its result is the chosen photos, empty when cancelled. */
class PickImagesContract : ActivityResultContract<Unit, List<MediaItem>>() {
    override fun createIntent(context: Context, input: Unit?) =
        Intent(context, ImagePickerActivity::class.java)

    override fun parseResult(resultCode: Int, intent: Intent?): List<MediaItem> =
        if (resultCode == Activity.RESULT_OK) {
            // A missing intent or extra also gives an empty list.
            intent?.getParcelableArrayListExtra<MediaItem>(EXTRA_IMAGES).orEmpty()
        } else {
            emptyList()
        }

    companion object {
        const val EXTRA_IMAGES = "images"
    }
}
