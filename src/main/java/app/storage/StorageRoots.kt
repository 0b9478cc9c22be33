/*
 * Holds the storage-root, SD card grant and save-folder lookups that the rest of the storage code
 * builds on. sdCardRoot takes the first listed volume that differs from the primary root and
 * exists as a directory. sdCardTreeUri and saveSdCardTreeUri read and write one shared-preferences
 * key, which requestSdCardAccess clears when its grant is gone. The save-folder getters read
 * preferences through adPrefs and fall back to defaults when a key is unset.
 */
package app.storage

import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import androidx.preference.PreferenceManager
import app.model.MediaItem
import com.qualedex.photo.on.photo.R
import java.io.File
import java.net.URLConnection

/** The request code of the SD card's document-tree pick. */
const val SDCARD_PERMISSION_REQUEST = 1002

/**
 * Key of the granted tree URI in the default shared preferences.
 */
private const val SD_CARD_TREE_URI = "SD_CARD_TREE_URI"

/**
 * Compared with the lowercased extension, so "CLIP.MP4" counts as a video.
 */
private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm", "mov", "avi", "m4v")

/** The primary storage root, e.g. /storage/emulated/0. */
val Context.internalStorageRoot: String
    get() = Environment.getExternalStorageDirectory().absolutePath.trimEnd('/')

/** The root of a mounted storage volume other than the primary one, or "" when there is none. */
val Context.sdCardRoot: String
    get() = getStorageVolumePaths().firstOrNull { it != internalStorageRoot && File(it).isDirectory } ?: ""

/** The document tree granted for the SD card root, or "" before one is granted. */
val Context.sdCardTreeUri: String
    get() = PreferenceManager.getDefaultSharedPreferences(this).getString(SD_CARD_TREE_URI, "")!!

/**
 * apply writes to disk asynchronously, but sdCardTreeUri can read the new value back at once from
 * the in-memory preferences.
 */
fun Context.saveSdCardTreeUri(uri: String) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(SD_CARD_TREE_URI, uri).apply()
}

val MediaItem.isVideo: Boolean
    get() = getFileExtension(path).lowercase() in VIDEO_EXTENSIONS

fun getInternalStoragePath(context: Context) = context.internalStorageRoot

fun getSdCardPath(context: Context) = context.sdCardRoot

/** Where the folder picker opens when its start folder is gone: the primary storage root. */
fun getDefaultPath(context: Context) = context.internalStorageRoot

fun <T> Array<T>.toArrayList(): ArrayList<T> = ArrayList(asList())

/** The save folder before Android Q (IMAGE_PATH), by default the app's folder in Pictures. */
val Context.basePath: String
    get() = adPrefs.getString("IMAGE_PATH", null) ?: File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name)
    ).path

/** The folder last chosen in the folder picker (CHECKED_DOCUMENT), which becomes the save folder. */
val Context.imagePath: String
    get() = adPrefs.getString("CHECKED_DOCUMENT", null) ?: basePath

/**
 * Returns the same folder as getAppStoragePath, not imagePath.
 */
fun Context.getSaveDirectory() = basePath

/** Where the pictures are saved, and listed from, before Android Q. */
fun Context.getAppStoragePath() = basePath

/** The media-store volume that pictures are saved to from Android Q (SAVE_DIRECTORY_Q_ABOVE). */
val Context.volumeName: String
    get() = adPrefs.getString("SAVE_DIRECTORY_Q_ABOVE", null) ?: MediaStore.VOLUME_EXTERNAL_PRIMARY

/** The MIME type named by the file's extension, e.g. image/jpeg for "a.jpg". */
fun String.getMimeTypeFromFilePath(): String? = URLConnection.guessContentTypeFromName(lowercase())

/**
 * Gives a negative, zero or positive result like compareTo; for example, 3 compareInts 5 is
 * negative.
 */
infix fun Int.compareInts(other: Int) = compareTo(other)
