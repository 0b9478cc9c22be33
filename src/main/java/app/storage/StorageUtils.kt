/*
 * Shared helpers that find storage volumes, reach SD card files through a granted document tree,
 * delete files along with their media-store rows, build paths, labels and URIs, and show toasts
 * and dialogs. getStorageVolumePaths feeds sdCardRoot, and isUnderStorageRoot, isSdCardPath,
 * findDocumentFile, getDocumentFileForUri and the display-path helpers all compare against it.
 * requestSdCardAccess obtains the tree URI that those document lookups parse. Disk and
 * content-resolver work goes through runOnBackgroundThread, which starts a thread only when called
 * on the main thread. Toasts hop back to the main looper.
 */
package app.storage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile

import app.helpers.AppConstants
import app.model.FileItemDir
import app.permissions.SdCardPermission

import com.google.firebase.crashlytics.FirebaseCrashlytics

import com.qualedex.photo.on.photo.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.regex.Pattern

/**
 * Fixed candidate roots, used by getStorageVolumePaths only on its pre-M branch when
 * EXTERNAL_STORAGE is unset; sdCardRoot later keeps only candidates that are existing directories.
 */
@SuppressLint("SdCardPath")
val SD_CARD_PATHS = arrayListOf(
    "/storage/extsdcard", "/storage/sdcard1", "/storage/sdcard0/external_sdcard", "/mnt/extsdcard",
    "/mnt/sdcard/external_sd", "/removable/microsd", "/mnt/external_sd", "/mnt/media_rw/sdcard1",
    "/mnt/emmc", "/storage/external_SD", "/storage/ext_sd", "/data/sdext", "/data/sdext2",
    "/data/sdext3", "/data/sdext4", "/sdcard1", "/storage/removable/sdcard1", "/sdcard2",
    "/storage/usbdisk0", "/storage/usbdisk1", "/storage/usbdisk2"
)

/**
 * An empty root must never match, because every path starts with the empty string.
 */
fun Context.isUnderStorageRoot(path: String) = sdCardRoot.isNotEmpty() && path.startsWith(sdCardRoot)

/**
 * FileProcessingTask uses this to choose the document-tree delete over the plain File delete.
 */
fun Context.isSdCardPath(path: String) = isUnderStorageRoot(path) && !isSdCardSetAsDefaultStorage()

fun isQOrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
fun isROrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

/**
 * Each read of sdCardRoot lists the storage volumes again, so this can list them up to twice.
 */
fun Context.isSdCardSetAsDefaultStorage(): Boolean {
    if (sdCardRoot.isEmpty()) return false
    val primary = Environment.getExternalStorageDirectory().absolutePath
    // True only when sdCardRoot names the primary external storage directory, ignoring case.
    return primary.equals(sdCardRoot, ignoreCase = true)
}

/**
 * Records the exception with Crashlytics without rethrowing it, which lets the callers below keep
 * failures away from the UI.
 */
fun reportException(e: Exception) {
    FirebaseCrashlytics.getInstance().recordException(e)
}

/**
 * Applies the view, the title and cancel-on-outside-touch to an already built AlertDialog, then
 * shows it; afterShow runs right after show() on the same thread.
 */
fun Activity.showTitledDialog(
    customView: View,
    alertDialog: AlertDialog,
    titleRes: Int = 0,
    titleText: String = "",
    afterShow: (() -> Unit)? = null,
) {
    // Showing a dialog on a finishing or destroyed activity fails, so nothing is shown and
    // afterShow is not called.
    if (isDestroyed || isFinishing) return

    // No custom title when both are empty; titleText wins over titleRes.
    val titleTV: TextView? =
        if (titleRes == 0 && titleText.isEmpty()) null
        else layoutInflater.inflate(R.layout.dialog_title, null).findViewById<TextView>(R.id.tv_dialog_title)
            .apply {
                // Only reached with a nonempty titleText or a nonzero titleRes, so setText is
                // never given resource 0.
                if (titleText.isNotEmpty()) text = titleText else setText(titleRes)
            }

    alertDialog.setView(customView)
    // Window features must be requested before show().
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // A null title view leaves the dialog without a custom title.
    alertDialog.setCustomTitle(titleTV)
    alertDialog.setCanceledOnTouchOutside(true)
    alertDialog.show()
    afterShow?.invoke()
}
/**
 * msg fills the placeholder in error_occurred through String.format, which uses the default
 * locale.
 */
fun Context.showErrorMessage(msg: String, duration: Int = Toast.LENGTH_LONG) {
    val message = String.format(getString(R.string.error_occurred), msg)
    showToast(message, duration)
}

/**
 * Focus is requested at once, but the cursor is only placed on the next layout through
 * SelectAllOnLayout, once the text has been laid out.
 */
fun focusAndSelectText(alertDialog: AlertDialog, editText: EditText) {
    alertDialog.window!!.apply {
        // Keeps the keyboard up so the field can be typed in right away.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        editText.requestFocus()
    }

    // After layout the cursor is moved to the end of the current text.
    editText.viewTreeObserver.addOnGlobalLayoutListener(SelectAllOnLayout(editText) {
        editText.setSelection(editText.text.toString().length)
    })
}

/**
 * The fourth argument is always 0 here; for a path that does not exist, length() and
 * lastModified() both return 0.
 */
fun File.toFileItem() = FileItemDir(absolutePath, name, isDirectoryPath(absolutePath), 0, length(), lastModified())

fun Context.showToast(message: String, duration: Int) {
    // A toast must be made and shown on the main looper, so calls from other threads are posted
    // there.
    if (!AppConstants.isMainThread()) {
        // The posted call re-enters showToast on the main looper, where the thread check then
        // passes.
        Handler(Looper.getMainLooper()).post { showToast(message, duration) }
        return
    }
    try {
        val toast = Toast.makeText(this, message, duration)
        // Any failure here is reported rather than thrown to the caller.
        if (!isROrAbove()) (toast.view?.findViewById<TextView>(android.R.id.message) as TextView).gravity = Gravity.CENTER
        toast.show()
    } catch (e: Exception) {
        reportException(e)
    }
}

/**
 * Here the duration defaults to short, while showErrorMessage defaults to long.
 */
fun Context.showToastFromResource(id: Int, duration: Int = Toast.LENGTH_SHORT) {
    val message = this.getString(id)
    showToast(message, duration)
}


fun Context.showToastWithDuration(message: String, duration: Int = Toast.LENGTH_SHORT) {
    showToast(message, duration)
}

fun View.showView() {
    this.visibility = View.VISIBLE
}

/**
 * Called on the main thread, the task gets its own thread; called on any other thread, it runs to
 * the end before this returns.
 */
fun Activity.runFileTask(fileItem: FileItemDir, afterDeleteTask: Boolean = false, afterProcess: ((Boolean) -> Unit)? = null) {
    runOnBackgroundThread(FileProcessingTask(fileItem, this, afterProcess, afterDeleteTask))
}

fun Context.deleteFromMediaStore(path: String) {
    // Directories are skipped; only the row whose _data equals this exact path is removed, off the
    // main thread.
    if (isDirectoryPath(path)) return
    runOnBackgroundThread {
        try {
            // The selection must equal the stored _data exactly, so a path that differs by a
            // trailing slash removes nothing.
            contentResolver.delete(getExternalFilesUri(), "_data = ?", arrayOf(path))
        } catch (e: Exception) {
            reportException(e)
        }
    }
}

/**
 * Children go first because a non-empty directory cannot be deleted; when listing fails the
 * directory delete is tried directly. The result is that of this file's own delete.
 */
fun File.deleteRecursively(): Boolean {
    if (isDirectory) {
        val files = listFiles() ?: return delete()
        // Child results are ignored; if a child fails, the directory stays non-empty and the final
        // delete returns false.
        for (child in files) child.deleteRecursively()
    }
    return delete()
}

/**
 * Uses system metrics and truncates: 16 at density 2.0 gives 32, 3 at 1.5 gives 4.
 */
fun Int.dpToPx(): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}

fun String.getStorageRootForPath(context: Context): String {
    return when {
        // The internal root is checked before the SD card root; anything else maps to "/".
        startsWith(context.internalStorageRoot) -> context.internalStorageRoot
        // isUnderStorageRoot is false when no SD card is found, so such paths fall through to "/".
        context.isUnderStorageRoot(this) -> context.sdCardRoot
        else -> "/" 
    }
}

fun generateImageName(): String {
    // Local time to the second, so two calls in the same second give the same name.
    val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    val currentDate = sdf.format(Date(System.currentTimeMillis()))
    // The name has no extension; for example, a time of 14:05:09 makes the name end in "_140509".
    return "image_$currentDate"
}

/**
 * Walks the granted tree from its root, matching one listed child per path segment; a path equal
 * to sdCardRoot has no segments and returns the tree root itself.
 */
fun findDocumentFile(context: Context, path: String): DocumentFile? {
    return try {
        // Any failure, including a path shorter than sdCardRoot, gives null.
        val relativePath = path.substring(context.sdCardRoot.length).trimStart('/')
        val segments = relativePath.split("/").filter { it.isNotEmpty() }
        val treeUri = Uri.parse(context.sdCardTreeUri)
        var documentFile: DocumentFile? = DocumentFile.fromTreeUri(context.applicationContext, treeUri)
        
        // Each level needs a full listing and an exact name match; once a segment is missing the
        // result stays null.
        for (segment in segments) documentFile = documentFile?.listFiles()?.firstOrNull { segment == it.name }
        
        documentFile
    } catch (e: Exception) {
        null
    }
}

/**
 * Nothing is looked up: the URI is built from the path, so the returned object can name a document
 * that does not exist.
 */
fun getDocumentFileForUri(context: Context, path: String): DocumentFile? {

    if (context.sdCardRoot.isEmpty()) return null
    // Precondition: path starts with sdCardRoot. A shorter path makes substring throw, and nothing
    // here catches it.
    val withoutSdCardRoot = path.substring(context.sdCardRoot.length)
    val encodedPath = Uri.encode(withoutSdCardRoot.trimStart('/'))

    // The last non-empty segment of sdCardRoot names the volume, e.g. "/storage/card" gives
    // "card".
    val rootDoc = context.sdCardRoot.split("/").lastOrNull { it.isNotEmpty() }?.trimStart('/') ?: return null

    // The document is named under the granted SD card tree. Uri.encode also escapes '/', so
    // "dir/a.jpg" becomes "card%3Adir%2Fa.jpg".
    return DocumentFile.fromSingleUri(context, Uri.parse("${context.sdCardTreeUri}/document/$rootDoc%3A$encodedPath"))
}

fun getFileExtension(fileName: String): String {
    // With no dot the whole name comes back; "a.tar.gz" gives "gz".
    return fileName.substring(fileName.lastIndexOf(".") + 1)
}

/**
 * With no slash the whole string is returned.
 */
fun String.getFileName(): String = substring(lastIndexOf("/") + 1)

/**
 * The Files table of the "external" volume, which holds images, video and other files together.
 */
fun getExternalFilesUri() = MediaStore.Files.getContentUri("external")

/**
 * getColumnIndex gives -1 for an unknown column, and getInt then fails, so columnName must be in
 * the cursor.
 */
@SuppressLint("Range")
fun Cursor.getIntColumn(columnName: String) = getInt(getColumnIndex(columnName))

/**
 * False for a missing path as well as for a regular file.
 */
fun isDirectoryPath(path: String) = File(path).isDirectory

/**
 * "/a/b.jpg" gives "/a"; a path without the "/name" suffix is returned unchanged.
 */
fun getParentPath(path: String) = path.removeSuffix("/${path.getFileName()}")

/**
 * With an internal root of "/storage/emulated/0", "/storage/emulated/0/DCIM/" becomes the internal
 * label followed by "/DCIM".
 */
fun Context.toDisplayPath(path: String): String {
    val rawPath = path.trimEnd('/')
    val rootPath = path.getStorageRootForPath(this)

    // Paths outside the known storage roots get the root label in front
    return if (rootPath == "/") {
        val storageRoot = getStorageLabel(rootPath)
        "$storageRoot$rawPath"
    } else {
        val storageRoot = getStorageLabel(rootPath)
        // Only the first occurrence of the root is swapped for its label.
        rawPath.replaceFirst(rootPath, storageRoot)
    }
}

/**
 * Any path that is neither "/" nor the internal root is labeled as SD card.
 */
fun Context.getStorageLabel(path: String): String {
    return this.getString(
        when {
            path == "/" -> R.string.root
            path == internalStorageRoot -> R.string.internal
            else -> R.string.sd_card
        }
    )
}

/**
 * Candidates are gathered into a set, so duplicates collapse. Entries are not checked to exist;
 * sdCardRoot filters them afterwards.
 */
fun Context.getStorageVolumePaths(): Array<String> {
    val paths = HashSet<String>()
    val externalStorage = System.getenv("EXTERNAL_STORAGE")
    val secondaryStorage = System.getenv("SECONDARY_STORAGE")
    val emulatedTarget = System.getenv("EMULATED_STORAGE_TARGET")

    // A set EMULATED_STORAGE_TARGET selects the emulated layout; otherwise volumes are enumerated
    // by API level.
    if (TextUtils.isEmpty(emulatedTarget)) {
        if (isNougatOrAbove()) {
            val sm = getSystemService(Context.STORAGE_SERVICE) as StorageManager

            // The list includes the primary volume; sdCardRoot skips it later by comparing each
            // entry with internalStorageRoot.
            val storageVolumes = sm.storageVolumes
            for (storageVolume in storageVolumes) {
                var path: String? = null
                // StorageVolume.directory is null when the volume is not mounted, which leaves
                // path null for the fallbacks below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    path = storageVolume.directory?.absolutePath
                }

                // Older volumes expose their path only through hidden methods or their parcel data
                if (path == null) {
                    try {
                        // Reflection failures are swallowed so the next fallback still runs.
                        val getPath = storageVolume::class.java.getMethod("getPath")
                        path = getPath.invoke(storageVolume) as String
                    } catch (e: Exception) {}
                }

                if (path == null) {
                    try {
                        val getPath = storageVolume::class.java.getMethod("getPathFile")
                        val pathFile = getPath.invoke(storageVolume) as File
                        path = pathFile.absolutePath
                    } catch (e: Exception) {}

                    if (path == null) {
                        // The app's own external files dir is found on this volume, then walked up
                        // while each parent stays on the same volume; the topmost such directory
                        // is taken as the volume root.
                        val externalFilesDirs = getExternalFilesDirs(null)
                        for (file in externalFilesDirs) {
                            var f = file
                            val sm = getSystemService(Context.STORAGE_SERVICE) as StorageManager
                            val fileVolume = sm.getStorageVolume(f)
                            // getStorageVolume returns null for a file that lies on no known
                            // volume, which skips that files dir.
                            if (fileVolume != null && fileVolume == storageVolume) {
                                while (true) {
                                    val parent = f.parentFile
                                    if (parent == null) {
                                        path = f.absolutePath
                                        break
                                    }
                                    val parentVolume = sm.getStorageVolume(parent)
                                    if (parentVolume == null) {
                                        path = f.absolutePath
                                        break
                                    }
                                    // For example, with a files dir under /storage/card, the walk
                                    // climbs through Android/data and stops at /storage/card once
                                    // /storage is not on that volume.
                                    if (parentVolume != storageVolume) {
                                        path = f.absolutePath
                                        break
                                    } else {
                                        f = parent
                                    }
                                }
                                // Only the first files dir on the matching volume is used.
                                break
                            }
                        }

                        if (path == null) {
                            try {
                                // The parcel is read back from the start; the first string is
                                // skipped and the second is taken as the path, so this relies on
                                // the volume writing its path second.
                                val ssv = Parcel.obtain()
                                storageVolume.writeToParcel(ssv, 0)
                                ssv.setDataPosition(0)
                                ssv.readString()
                                path = ssv.readString()
                            } catch (e: Exception) {}
                        }
                    }
                }
                // A volume whose path stayed null is added as the text "null".
                paths.add(path.toString())
            }
        } else if (isMOrAbove()) {
            // getExternalFilesDirs can hold null for an unavailable volume, hence filterNotNull.
            val externalFilesDirs = getExternalFilesDirs(null)
            val results = externalFilesDirs.filterNotNull().map { it.absolutePath }
            for (file in results) {
                // Each files dir is cut just before "Android/data"; for example,
                // "/storage/card/Android/data/pkg/files" gives "/storage/card/".
                val index = file.indexOf("Android/data")
                paths.add(file.substring(0, index))
            }
        } else if (TextUtils.isEmpty(externalStorage)) {
            // Without EXTERNAL_STORAGE every candidate in SD_CARD_PATHS is added unchecked.
            paths.addAll(SD_CARD_PATHS)
        } else {
            paths.add(externalStorage!!)
        }
    } else {
        val path = Environment.getExternalStorageDirectory().absolutePath
        // When the last segment of the primary storage path is all digits, it is appended to the
        // emulated target; a path ending in "/0" yields emulatedTarget + "/0".
        val folders = Pattern.compile("/").split(path as CharSequence)
        val lastSegment = folders[folders.size - 1]
        var isDigitsOnly = false
        try {
            // valueOf serves only as a test: a non-numeric segment throws and leaves isDigitsOnly
            // false, while a leading minus sign still passes.
            Integer.valueOf(lastSegment)
            isDigitsOnly = true
        } catch (ignored: NumberFormatException) {}

        val rawStorageId = if (isDigitsOnly) lastSegment else ""
        if (TextUtils.isEmpty(rawStorageId)) {
            // emulatedTarget is non-empty in this branch, so the non-null assertion holds.
            paths.add(emulatedTarget!!)
        } else {
            paths.add(emulatedTarget + File.separator + rawStorageId)
        }
    }

    if (!TextUtils.isEmpty(secondaryStorage)) {
        // SECONDARY_STORAGE can list several roots joined by File.pathSeparator; empty trailing
        // entries are dropped.
        paths.addAll(secondaryStorage!!.split(File.pathSeparator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
    }
    // Trailing slashes are trimmed, so the pre-M "…/Android/data" prefix ending in '/' comes out
    // as a bare root.
    return paths.map { it.trimEnd('/') }.toTypedArray()
}

/**
 * Returns true only when the document-tree picker was launched; in every other case
 * afterRequest(true) runs at once and false is returned.
 */
fun Activity.requestSdCardAccess(path: String, afterRequest: (Boolean) -> Unit): Boolean {
    return when {
        // This check comes first, so for a package name without this prefix the SD card checks
        // below never run.
        !packageName.startsWith("com.example") -> {
            afterRequest(true)
            false
        }
        isUnderStorageRoot(path) && !isSdCardSetAsDefaultStorage() -> {
            if (sdCardTreeUri.isNotEmpty()) {
                // The grant only counts when its URI string equals the stored one exactly.
                val hasPersistedPermission = contentResolver.persistedUriPermissions.any {
                    it.uri.toString() == sdCardTreeUri
                }
                // A stored tree URI whose persisted grant is gone is cleared before the picker is
                // shown again.
                if (!hasPersistedPermission) saveSdCardTreeUri("")
                if (hasPersistedPermission) {
                    afterRequest(true)
                    return false
                }
            }
            
            // The picker is launched on the UI thread, and its result comes back to the activity
            // under SDCARD_PERMISSION_REQUEST.
            runOnUiThread {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                startActivityForResult(intent, SDCARD_PERMISSION_REQUEST)
            }

            // afterRequest is stored in SdCardPermission.callback rather than called here; a later
            // request overwrites it before the first one is answered.
            SdCardPermission.callback = afterRequest
            true // Permission request launched
        }
        else -> {
            afterRequest(true)
            false
        }
    }
}

fun View.hideView() {
    this.visibility = View.GONE
}

fun View.makeInvisible() {
    this.visibility = View.INVISIBLE
}

/**
 * The view type is inferred at the call site, and null comes back when no view with that id is in
 * this view's subtree.
 */
fun <T : View> View.findChildViewById(id: Int): T? = findViewById(id)


/**
 * Rejects separators, control characters and characters reserved on common file systems; an empty
 * name passes.
 */
fun String.isValidFileName() = !any { it in charArrayOf('/', '\n', '\r', '\t', '\u0000', '`', '?', '*', '\\', '<', '>', '|', '\"', ':') }

fun isMOrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun isNougatOrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

fun isOreoOrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

/**
 * Callers that are already off the main thread, such as deleteFromMediaStore, are therefore
 * blocked until the work ends.
 */
fun runOnBackgroundThread(callback : () -> Unit) {
    // Off the main thread the callback runs synchronously on the caller's thread.
    if (AppConstants.isMainThread()) Thread(callback).start() else callback()
}

fun Context.toContentUri(path: String): Uri {
    var uri: Uri
    try {
        uri =
            if (isQOrAbove()) {
                // From Q the path is taken to be a URI string already, so a plain file path parses
                // into a URI without a scheme.
                Uri.parse(path)
            } else if (isNougatOrAbove()) {
                val packageName = "${applicationContext.packageName}.provider"
                val file = File(path)
                // The authority "<package>.provider" must match the FileProvider declared for the
                // app.
                FileProvider.getUriForFile(this, packageName, file)
            } else {
                Uri.fromFile(File(path))
            }
    } catch (e: Exception) {
        // Any failure, such as a path outside the provider's roots, falls back to parsing the raw
        // string.
        uri = Uri.parse(path)
    }
    return uri
}
