/*
 * Rewrites MediaStore rows whose DATA column equals the old path, setting DATA to newName and the
 * display name and title to its getFileName value. Exceptions from the update go to
 * reportException rather than being thrown.
 */
package app.storage2

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import app.storage.*

class UpdateMediaRecordAction(
    private val path: String,
    private val context: Context,
    private val newName: String
): () -> Unit {

    override fun invoke() {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DATA, newName)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName.getFileName())
        values.put(MediaStore.MediaColumns.TITLE, newName.getFileName())
        val uri = getExternalFilesUri()
        try {
            context.getContentResolver().update(
                uri, values, "${MediaStore.MediaColumns.DATA} = ?", arrayOf(path)
            )
        } catch (e: Exception) {
            reportException(e)
        }
    }
}
