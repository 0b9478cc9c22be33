/*
 * Saves a finished image file as a task run against an ImageAdderActivity. On Android Q and above
 * it resolves the images collection for a storage volume and inserts a JPEG entry named after the
 * file. It then copies the file into that entry, deletes the file and opens ViewImageActivity with
 * the new content URI under request code 70. On older versions it only asks the media scanner to
 * index the file where it lies, and ImageScanListener receives the result.
 */
package app.filter

import android.content.ContentValues
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import androidx.preference.PreferenceManager
import com.qualedex.photo.on.photo.ImageAdderActivity
import com.qualedex.photo.on.photo.R
import com.qualedex.photo.on.photo.ViewImageActivity
import app.storage.getFileName
import app.storage.getMimeTypeFromFilePath
import app.storage.isQOrAbove
import app.storage.reportException
import app.storage.showToastWithDuration
import app.storage.volumeName
import java.io.File
import java.io.FileInputStream

class SaveImageTask(private val activity: ImageAdderActivity, private val imagePath: String): () -> Unit {
	override fun invoke() {

		if (isQOrAbove()) {
			var uriSdCard: Uri
			try {
				// If the activity's saved volume name does not resolve, the catch below uses the
				// first external volume instead.
				uriSdCard = MediaStore.Images.Media.getContentUri(activity.volumeName)
			} catch (e: Exception) {
				// Fall back to the first external volume and remember it as the save location
				val externalVolumeNames = MediaStore.getExternalVolumeNames(activity)
				val elementAt = externalVolumeNames.elementAt(0)
		 		PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putString("SAVE_DIRECTORY_Q_ABOVE", elementAt)
					.apply()
				activity.showToastWithDuration("Saved in Internal Storage")
				uriSdCard = MediaStore.Images.Media.getContentUri(MediaStore.getExternalVolumeNames(activity).elementAt(0))
			}

			val displayName = imagePath.getFileName()
			val contentValues = ContentValues().apply {
				put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
				put(MediaStore.MediaColumns.TITLE, displayName)
				// The MIME type is always JPEG, whatever the file's own type is.
				put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
			}

			val contentResolver = activity.contentResolver

			var outputUri: Uri? = null
			try {
				// The insert may throw or return null. Either way the null branch below runs, and
				// a thrown error is also reported.
				outputUri = contentResolver.insert(uriSdCard, contentValues)
			} catch (e: Exception) {
				reportException(e)
			}

			if (outputUri == null) {
				activity.showToastWithDuration(activity.getString(R.string.unknown_error_occurred))
			} else {
				// Copy the temporary file into the MediaStore entry, then remove it
				val outputStream = contentResolver.openOutputStream(outputUri)
				val inputStream = FileInputStream(imagePath)
				// Both streams are closed even when the copy fails.
				try {
					// The !! throws if openOutputStream returned null, and the finally block still
					// closes the input stream.
					inputStream.copyTo(outputStream!!)
					// The file is deleted only after the copy finishes without throwing.
					File(imagePath).delete()
				} finally {
					try {
						outputStream?.close()
					} catch (e: Exception) {
						reportException(e)
					}
					try {
						inputStream.close()
					} catch (e: Exception) {
						reportException(e)
					}
				}
				activity.startActivityForResult(
					Intent(activity, ViewImageActivity::class.java).putExtra("path", outputUri.toString()),
					70
				)
			}

		} else {
			// Below Q the file is not copied. The scan takes its MIME type from the path's
			// extension.
			MediaScannerConnection.scanFile(
				activity.applicationContext,
				arrayOf(imagePath),
				arrayOf(imagePath.getMimeTypeFromFilePath()),
				ImageScanListener(false, activity)
			)
		}
	}

}
