/*
 * Shows a folder picker that lists the entries of currentPath on a background thread and posts
 * them to the UI thread through UiRunnable. Construction first corrects the start path, then wires
 * the breadcrumb bar, starts the first load, and only then creates and shows the dialog.
 * Breadcrumb clicks, the storage chooser and DirectoryClickListener all navigate the same way:
 * they set currentPath and then call loadFiles. confirmSelection hands the chosen directory to
 * onPathSelected and dismisses the dialog.
 */
package app.storage2

import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import app.filter.ConfirmSelectionClickListener
import app.filter.CreateFolderFabClickListener
import app.model.FileItemDir
import app.storage.getDefaultPath
import app.storage.getFileName
import app.storage.getParentPath
import app.storage.isDirectoryPath
import app.storage.runOnBackgroundThread
import app.storage.showTitledDialog
import app.storage.showView
import app.ui.UiRunnable
import base.AppActivity
import com.qualedex.photo.on.photo.R
import com.qualedex.photo.on.photo.databinding.DialogFilepickerBinding
import com.qualedex.photo.on.photo.view.Breadcrumbs
import java.io.File

@Suppress("LeakingThis")
class FilePickerDialog(
    val activity: AppActivity,
    @JvmField var currentPath: String,
    val showCreateButton: Boolean,
    val onPathSelected: (String) -> Unit
) : Breadcrumbs.OnItemClickListener {

    /**
     * This is a property initializer declared before init, so it runs first and setUp can bind to
     * the view.
     */
    val dialogView = activity.layoutInflater.inflate(R.layout.dialog_filepicker, null)
    /**
     * Assigned at the start of setUp; alertDialog is assigned near its end, after the dialog is
     * built.
     */
    lateinit var binding: DialogFilepickerBinding
    lateinit var alertDialog: androidx.appcompat.app.AlertDialog
    var displayPath = ""
    var savedState = HashMap<String, Parcelable?>()
    var isActive = true

    init {
        setUp()
    }

    private fun setUp() {
        binding = DialogFilepickerBinding.bind(dialogView)
        // A start path that does not exist falls back to the default path before the other checks
        // run.
        if (!File(currentPath).exists()) {
            currentPath = getDefaultPath(activity)
        }

        // A path that isDirectoryPath rejects is replaced by its parent, so the picker opens in
        // the containing folder.
        if (!isDirectoryPath(currentPath)) {
            currentPath = getParentPath(currentPath)
        }

        // don't allow starting in internal directory
        if (currentPath.startsWith(activity.filesDir.absolutePath)) {
            currentPath = getDefaultPath(activity)
        }

        binding.breadcrumbsFilepicker.listener = this
        binding.breadcrumbsFilepicker.fontSize =
            binding.breadcrumbsFilepicker.resources.getDimension(R.dimen.bigger_text)
        binding.breadcrumbsFilepicker.setBreadcrumb(binding.breadcrumbsFilepicker.currentPath)

        // Listing starts before the dialog is created, and its result arrives later on the UI
        // thread.
        loadFiles()

        val materialDialog = AlertDialog.Builder(activity).apply {
            setNegativeButton(R.string.cancel, null)
            // Key events, such as back, go to BackKeyListener, which is given this picker.
            setOnKeyListener(BackKeyListener(this@FilePickerDialog))
            setPositiveButton(R.string.ok, null)
        }

        if (showCreateButton) {
            binding.fabFilepicker.showView()
            // The floating create button is shown and wired only when showCreateButton is true.
            binding.fabFilepicker.setOnClickListener(CreateFolderFabClickListener(this@FilePickerDialog, 1))
        }

        alertDialog = materialDialog.create()
        activity.showTitledDialog(dialogView, alertDialog, R.string.select_a_folder)
        // This is set after showTitledDialog so the button can exist; the safe call skips wiring
        // when getButton returns null.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener(
            ConfirmSelectionClickListener(this@FilePickerDialog, 3)
        )

    }

    override fun onItemClick(position: Int) {
        // was clicked storage
        if (position == 0) {
            // Position 0 is the storage crumb. Instead of navigating, it opens
            // StorageChooserDialog and reloads from the storage that is picked.
            StorageChooserDialog(activity, currentPath) { storage ->
                currentPath = storage
                loadFiles()
            }

            return
        }

        // Every other crumb's view must carry its FileItemDir as the tag for this cast.
        val fileItem = binding.breadcrumbsFilepicker.getChildAt(position).tag as FileItemDir
        // Trailing slashes are trimmed only for the comparison. Clicking "/sdcard/" while at
        // "/sdcard" does not reload.
        if (currentPath != fileItem.path.trimEnd('/')) {
            currentPath = fileItem.path
            loadFiles()
        }
    }

    fun loadFiles() {
        runOnBackgroundThread {
            // currentPath is copied once, so the whole listing uses one path even if navigation
            // changes it meanwhile.
            val backupPath = currentPath
            val files = ArrayList<FileItemDir>()
            val folders = File(backupPath).listFiles()
            // listFiles returns null for a path that is unreadable or not a directory; the empty
            // list is still posted so the UI gets a result.
            if (folders == null) {
                activity.runOnUiThread(UiRunnable(this@FilePickerDialog, files, 4))
                return@runOnBackgroundThread
            }

            for (file in folders) {
                // Hidden entries are skipped here, and folder child counts below also leave out
                // hidden children.
                if (file.isHidden) {
                    continue
                }

                val fullPath = file.absolutePath
                val filename = fullPath.getFileName()
                val fileLength = file.length()
                var isFolder = false
                var childCount = 0

                if (file.isDirectory) {
                    isFolder = true

                    // only visible children are counted
                    childCount = file.listFiles()
                        ?.count { !it.isHidden } ?: 0
                }

                val fileItem = FileItemDir(
                    path = fullPath,
                    name = filename,
                    isDirectory = isFolder,
                    childCount = childCount,
                    size = fileLength,
                    0
                )

                files.add(fileItem)
            }

            activity.runOnUiThread(UiRunnable(this@FilePickerDialog, files, 4))
        }
    }

    /**
     * If currentPath is not an existing directory, nothing happens and the dialog stays open.
     */
    fun confirmSelection() {
        if (File(currentPath).isDirectory) {
            // we handle / paths differently
            val currentPathCorrected = if (currentPath.length == 1) {
                currentPath
            } else {
                currentPath.trimEnd('/')
            }

            currentPath = currentPathCorrected
            onPathSelected(currentPathCorrected)
            alertDialog.dismiss()
        }
    }
}
