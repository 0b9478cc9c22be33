/*
 * Shows a rename dialog prefilled with the name up to its first dot, and holds helpers that the
 * later rename steps call. RenameShowAction wires the positive button once the dialog is shown.
 * removeFromMediaStore deletes the MediaStore row for an old path. scanFiles asks the system media
 * scanner to index paths, and scanRecursively first expands folders into every contained path
 * through collectPaths.
 */
package app.storage2

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import app.storage.getExternalFilesUri
import app.storage.isDirectoryPath
import app.storage.reportException
import app.storage.runOnBackgroundThread
import app.storage.showTitledDialog
import base.AppActivity
import com.qualedex.photo.on.photo.R
import com.qualedex.photo.on.photo.databinding.DialogRenameBinding
import java.io.File
import kotlin.jvm.internal.Ref.IntRef

@Suppress("LeakingThis")
class RenameDialog(
    @JvmField val activity: AppActivity,
    name: String,
    internal val filePath: String,
    val onDone: () -> Unit
) {
    /**
     * This is everything after the first dot: "a.tar.gz" gives "tar.gz". With no dot it is empty.
     */
    internal val extension = name.substringAfter('.', "")

    init {
        val view = activity.layoutInflater.inflate(R.layout.dialog_rename, null)
        val binding =  DialogRenameBinding.bind(view)
        // The field shows only the part before the first dot, so "a.tar.gz" shows "a", and
        // ".hidden" shows an empty field.
        val dot = name.indexOf('.')
        var newName = name

        if (dot != -1) {
            newName = newName.substring(0, dot)
        }

        binding.etRenameTitle.setText(newName)

        val builder = AlertDialog.Builder(activity).apply {
            setNegativeButton(R.string.cancel, null)
            setPositiveButton(R.string.ok, null)
        }

        val dialog = builder.create()
        activity.showTitledDialog(
            view,
            dialog,
            R.string.rename,
            afterShow = RenameShowAction(dialog, binding, this)
        )
    }

    fun removeFromMediaStore(context: Context, path: String) {
        // Paths accepted by isDirectoryPath are skipped. The delete runs on a background thread
        // and any error is reported, not thrown, so the caller learns nothing about the outcome.
        if (isDirectoryPath(path)) {
            return
        }

        runOnBackgroundThread {
            try {
                // This matches rows whose DATA column equals the path exactly; the path is passed
                // as a selection argument, not written into the SQL.
                val selection = "${MediaStore.Files.FileColumns.DATA} = ?"
                val selectionArgs = arrayOf(path)
                val uri = getExternalFilesUri()
                context.contentResolver.delete(uri, selection, selectionArgs)
            } catch (e: Exception) {
                reportException(e)
            }
        }
    }

    /**
     * Returns the path followed by every descendant's path, depth first; a directory that cannot
     * be listed contributes only itself.
     */
    fun collectPaths(file: File): ArrayList<String> {
        val paths = arrayListOf(file.absolutePath)
        if (file.isDirectory) {
            val fileList = file.listFiles() ?: return paths
            for (child in fileList) {
                paths.addAll(collectPaths(child))
            }
        }
        return paths
    }

    fun scanFiles(context: Context, paths: ArrayList<String>, onScanned: (() -> Unit)?) {
        // With nothing to scan, the callback runs at once, because no completion would ever be
        // reported.
        if (paths.isEmpty()) {
            onScanned?.invoke()
            return
        }

        // Each path is also broadcast with the scan-file intent before the MediaScannerConnection
        // request.
        for (path in paths) {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(File(path))
            context.sendBroadcast(intent)
        }
        // MediaScannerConnection reports each path separately, so the counter shared with
        // ScanCompletionListener starts at the number of paths.
        val counter = IntRef().apply { element = paths.size }
        // The application context is used, so the scan does not keep the given context, which may
        // be an activity.
        val applicationContext = context.applicationContext
        MediaScannerConnection.scanFile(
            applicationContext,
            paths.toTypedArray(),
            null,
            ScanCompletionListener(counter, onScanned)
        )
    }

    fun scanRecursively(
        context: Context,
        paths: ArrayList<String>,
        onScanned: (() -> Unit)?
    ) {
        // A folder "/d" holding "x.jpg" becomes ["/d", "/d/x.jpg"], and everything is then scanned
        // in one call.
        val allPaths = arrayListOf<String>()
        paths.forEach { path ->
            val foundPaths = collectPaths(File(path))
            allPaths.addAll(foundPaths)
        }
        scanFiles(context, allPaths, onScanned)
    }

}
