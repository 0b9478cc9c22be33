/*
 * Loads the images a view should list and reports each stage to that view. loadImages tells the
 * view that loading started, then runs queryImages on the IO dispatcher. When the query returns,
 * it calls onLoadFinished, then onFilesLoaded with the list, then onEmpty if the list is empty.
 * queryImages picks its source by platform level and returns the images ordered by time.
 */
package app.presenter

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.model.ImageFile
import app.storage.getAppStoragePath
import app.storage.getIntColumn
import app.storage.isQOrAbove
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun ImagePresenter.loadImages(context: Context) {
	view.onLoadStarted()
	// withContext suspends until the query ends, so the view calls below run back in the caller's
	// context.
	val result = withContext(Dispatchers.IO) {
		queryImages(context = context)
	}
	val senderView = view
	senderView.onLoadFinished()
	// The list is handed on even when empty, so the rows of an earlier load go.
	senderView.onFilesLoaded(result)
	if (result.count() == 0) {
		senderView.onEmpty()
	}

}

private fun queryImages(context: Context): ArrayList<ImageFile> {
	// Android 10+: images this app owns in MediaStore; older: image files in the app's storage folder
	val resultSet = if (isQOrAbove()) {
		val imageList: MutableList<ImageFile> = ArrayList()
		val projection = arrayOf(
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.DATE_ADDED,
				MediaStore.MediaColumns.SIZE
		)
		// Each external volume is queried in turn, and all rows go into one list.
		val volumes = MediaStore.getExternalVolumeNames(context)
		for (volumeName in volumes) {
			val collection: Uri = MediaStore.Images.Media.getContentUri(volumeName)
			val cursor: Cursor? = context.contentResolver?.query(
					/* uri = */ collection,
					/* projection = */ projection,
					/* selection = */ "${MediaStore.MediaColumns.OWNER_PACKAGE_NAME} = ?",
					/* selectionArgs = */ arrayOf(context.packageName),
					/* sortOrder = */ "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
			)

			// A null cursor or an empty result skips the loop, and moveToFirst must come before
			// the first read.
			if (cursor?.moveToFirst() == true) {
				do {
					val id: Int? = cursor.getIntColumn(MediaStore.Images.Media._ID)
					val title: String? = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
					val timeAdded: Int = cursor.getIntColumn(MediaStore.Files.FileColumns.DATE_ADDED)
					val size: Int? = cursor.getIntColumn(MediaStore.Images.ImageColumns.SIZE)

					val contentUri = ContentUris.withAppendedId(
							collection,
							id!!.toLong()
					)
					imageList += ImageFile(
							path = contentUri.toString(),
							id = id,
							title = title!!,
							time = timeAdded!!,
							size = size!!,
					)
				}
				while (cursor.moveToNext())
			}
			cursor?.close()
		}
		// The merged list is sorted again because each query's DATE_ADDED DESC order holds only
		// within its own volume.
		ArrayList(imageList.sortedWith(MediaTimeDescComparator()))
	} else {
		val fileList = java.util.ArrayList<ImageFile>()
		val path: String = context.getAppStoragePath()
		File(path).listFiles()?.let { files ->
			val list = files.toList().filter {
				// Only names ending in .png or .jpg, in any case, are kept, so .jpeg files are
				// left out.
				arrayOf(
						".png", ".jpg"
				).any { suffix -> it.absolutePath.endsWith(suffix, true) }
			}

			for (file in list) {
				// The id is the File's hashCode, and the time is lastModified converted from
				// milliseconds to seconds, so 2500 ms becomes 2. The length is cut to an Int.
				val fileItem = ImageFile(file.hashCode(), file.name, file.absolutePath,
						(file.lastModified() / 1000).toInt(), file.length().toInt())
				fileList.add(fileItem)
			}
			if (fileList.count() > 1) fileList.sortWith(FileTimeDescComparator())
		}
		fileList
	}
	return resultSet
}
