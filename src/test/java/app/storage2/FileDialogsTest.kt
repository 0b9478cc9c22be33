/*
 * Robolectric tests for the folder picker, the create-folder and rename dialogs and the storage
 * chooser, driven through their views on a real AppActivity. Each test instance builds a fresh
 * activity and a small tree under external storage: a Photos folder holding b.png, a plain a.jpg
 * and a dot-file. Work the dialogs do off the main thread is awaited with waitUntil, which the
 * other test files import as well, so they all share its five-second limit. A test that lowers
 * Build.VERSION.SDK_INT puts it back to 35 in a finally block, because the static field outlives
 * the test.
 */
package app.storage2

import android.app.Dialog
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.os.UserHandle
import android.os.storage.StorageManager
import android.view.KeyEvent
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import app.gallery.ui.FolderPickerAdapter
import base.AppActivity
import com.qualedex.photo.on.photo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * Polls the condition, idling the main looper between tries, until it holds or five seconds of
 * real time have passed.
 */
fun waitUntil(condition: () -> Boolean) {
    // The deadline is wall-clock time, not the looper's clock, which idleFor moves on by 20 ms
    // each round.
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        // check throws IllegalStateException with "timed out", failing the test instead of hanging
        // it.
        check(System.currentTimeMillis() < end) { "timed out" }
        // The clock moves too, so that delayed work such as list animations ends.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        // The real sleep lets work on other threads move on between rounds; idling the looper only
        // runs main-thread tasks.
        Thread.sleep(10)
    }
}

@RunWith(RobolectricTestRunner::class)
class FileDialogsTest {
    /**
     * JUnit makes a new instance per test, so every test gets its own created, started and resumed
     * activity.
     */
    private val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
    /**
     * The tree is rebuilt for every test instance; mkdirs must come before b.png is written,
     * because writeText does not create parent folders.
     */
    private val root = File(Environment.getExternalStorageDirectory(), "pick").apply {
        File(this, "Photos").mkdirs()
        File(this, "Photos/b.png").writeText("b")
        File(this, "a.jpg").writeText("a")
        // A name starting with a dot: the listing assertions below expect the picker to leave it
        // out.
        File(this, ".hidden").writeText("h")
    }

    /**
     * Reads the names the picker's adapter holds; the cast fails while no adapter is set, which is
     * why openPicker waits for one.
     */
    private fun FilePickerDialog.names() = (binding.rvFilepicker.adapter as FolderPickerAdapter).dirs.map { it.name }

    /**
     * Counts the breadcrumb views, one per folder level the picker shows.
     */
    private fun FilePickerDialog.crumbs() = binding.breadcrumbsFilepicker.childCount

    private fun AlertDialog.ok() = getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /**
     * Sends only a key-up for Back; the assertions after each call rely on that single event being
     * enough for the picker.
     */
    private fun back(dialog: Dialog) {
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun openPicker(onPicked: (String) -> Unit = {}): FilePickerDialog {
        val picker = FilePickerDialog(activity, root.path, true, onPicked)
        // The adapter is not yet set when the constructor returns, so reading names right away
        // would fail on the cast.
        waitUntil { picker.binding.rvFilepicker.adapter != null }
        return picker
    }

    @Test
    fun listsFoldersFirstAndWalksTheCrumbs() {
        var picked = ""
        val picker = openPicker { picked = it }
        // Folders come before files, and the dot-file is absent.
        assertEquals(listOf("Photos", "a.jpg"), picker.names())
        // Two crumbs at the starting folder; entering Photos adds a third.
        assertEquals(2, picker.crumbs())

        // Position 0 is the Photos folder, as the assertion above showed.
        picker.binding.rvFilepicker.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { picker.names() == listOf("b.png") }
        assertEquals(3, picker.crumbs())

        back(picker.alertDialog)
        waitUntil { picker.names().size == 2 }
        // The first Back returns to the parent folder rather than closing the dialog.
        assertEquals(root.path, picker.currentPath)
        back(picker.alertDialog)
        // The second Back leaves one crumb and keeps the dialog open; only the third closes it.
        waitUntil { picker.crumbs() == 1 }
        assertTrue(picker.alertDialog.isShowing)
        back(picker.alertDialog)
        assertFalse(picker.alertDialog.isShowing)

        // A start path with a trailing slash: pressing OK at once must hand back the path without
        // the slash.
        val again = FilePickerDialog(activity, root.path + "/", false) { picked = it }
        again.alertDialog.ok()
        assertEquals(root.path, picked)
        assertFalse(again.alertDialog.isShowing)
    }

    @Test
    fun createFolderChecksTheName() {
        var picked = ""
        val picker = openPicker { picked = it }
        // The floating button opens the create-folder dialog, which becomes the latest dialog.
        picker.binding.fabFilepicker.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = dialog.findViewById<EditText>(R.id.folder_name)!!
        // Each bad name must give its toast and leave the dialog open: a blank name counts as
        // empty, a colon is refused, and an existing folder name is taken.
        for ((typed, toast) in listOf(
            " " to "Please enter a name", "a:b" to "Invalid name", "Photos" to "This name is already taken"
        )) {
            name.setText(typed)
            dialog.ok()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertTrue(dialog.isShowing)
        }
        // A valid name creates the folder, passes its path to the picker's callback and closes
        // both dialogs.
        name.setText("New")
        dialog.ok()
        assertTrue(File(root, "New").isDirectory)
        assertEquals(File(root, "New").path, picked)
        assertFalse(dialog.isShowing)
        assertFalse(picker.alertDialog.isShowing)
    }

    @Test
    fun renameChecksTheNameAndKeepsTheExtension() {
        var done = false
        // Renaming a.jpg: the field shows only the base name, and the extension is added back on
        // saving.
        RenameDialog(activity, "a.jpg", File(root, "a.jpg").path) { done = true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = dialog.findViewById<EditText>(R.id.et_rename_title)!!
        assertEquals("a", name.text.toString())
        // An empty name gives the empty-name toast, a colon the invalid-name toast, and the dialog
        // stays open after both.
        name.setText("")
        dialog.ok()
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast())
        name.setText("a:b")
        dialog.ok()
        assertEquals("Invalid name", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        // Before Android Q the file itself is renamed.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        // SDK 28 is set only for the save, and the finally block restores 35 even if an assertion
        // fails.
        try {
            name.setText("holiday")
            dialog.ok()
            // The rename finishes asynchronously; the callback setting done marks its end.
            waitUntil { done }
            // holiday plus the kept .jpg extension; the old file is gone.
            assertTrue(File(root, "holiday.jpg").isFile)
            assertFalse(File(root, "a.jpg").exists())
            assertFalse(dialog.isShowing)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun storageChooserOffersTheSdCardOnlyWhenPresent() {
        val picker = openPicker()
        // Tapping the first crumb opens the storage chooser with one radio button per volume.
        picker.binding.breadcrumbsFilepicker.getChildAt(0).performClick()
        val radios = ShadowDialog.getLatestDialog().findViewById<RadioGroup>(R.id.rg_dialog)
        // With no volumes registered with the storage manager, only one choice is offered.
        assertEquals(1, radios.childCount)

        val storage = shadowOf(activity.getSystemService(StorageManager::class.java))
        // UID 0 gives the handle of user 0, which both volumes are given.
        val user = UserHandle.getUserHandleForUid(0)
        // A real folder under the cache directory serves as the removable volume's path.
        val sd = File(activity.cacheDir, "sdcard").apply { mkdirs() }
        storage.addStorageVolume(
            StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal", user, "mounted")
                .setIsPrimary(true).build()
        )
        // The second volume is removable, which is what adds it to the chooser.
        storage.addStorageVolume(StorageVolumeBuilder("sd", sd, "SD card", user, "mounted").setIsRemovable(true).build())
        // The chooser is opened again so that it reads the two new volumes.
        picker.binding.breadcrumbsFilepicker.getChildAt(0).performClick()
        val both = ShadowDialog.getLatestDialog()
        val group = both.findViewById<RadioGroup>(R.id.rg_dialog)
        assertEquals(2, group.childCount)
        // Choosing the second entry, the SD card, closes the chooser.
        group.getChildAt(1).performClick()
        assertFalse(both.isShowing)
        // The picker then jumps to the card's root, so a single crumb is left.
        waitUntil { picker.crumbs() == 1 && picker.currentPath == sd.path }
    }
}
