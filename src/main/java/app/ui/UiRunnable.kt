/*
 * A single Runnable type carries two kinds of UI-thread work, chosen by kind. target and data are
 * cast to the types that kind expects, so a mismatched pair throws ClassCastException, and any
 * other kind does nothing.
 */
package app.ui

import androidx.appcompat.app.AlertDialog
import app.gallery.ui.FolderPickerAdapter
import app.model.FileItemDir
import app.storage2.DirectoryClickListener
import app.storage2.FilePickerDialog
import app.storage2.RenameDialog

/**
 * Work posted to the UI thread. Kind 4 shows a folder listing in the file picker, folders first,
 * and refreshes its breadcrumbs; kind 5 closes the rename dialog and reports it done.
 */
class UiRunnable(private val target: Any, private val data: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            4 -> {
                val picker = target as FilePickerDialog
                @Suppress("UNCHECKED_CAST")
                val files = (data as ArrayList<FileItemDir>).sorted()
                val openFolder = DirectoryClickListener(picker)
                picker.binding.rvFilepicker.adapter =
                    FolderPickerAdapter(picker.activity, files) { openFolder(it as FileItemDir) }
                // The breadcrumb comes from picker.currentPath, so that path should already name
                // the folder being listed.
                picker.binding.breadcrumbsFilepicker.setBreadcrumb(picker.currentPath)
            }
            5 -> {
                (data as AlertDialog).dismiss()
                (target as RenameDialog).onDone()
            }
        }
    }
}
