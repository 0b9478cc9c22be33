/*
 * Drives the image history screen on a real activity. Before Q, pictures are written as files;
 * from Q, they are media store rows. The list fragment is then attached, and the tests wait for
 * its grid adapter to fill before they click rows, select, open the viewer and delete through the
 * confirmation dialog. Tests that call beforeQ lower the static SDK level, and the After hook puts
 * it back to 35 so the next test sees the default. Loading and binding finish after the calls that
 * start them, so the helpers poll with waitUntil.
 */
package app.gallery

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.gallery.ui.ImageGridAdapter
import app.model.ImageFile
import app.presenter.ImagePresenter
import app.storage.getAppStoragePath
import app.storage2.FileBrowserCallbacks
import app.storage2.waitUntil
import base.AppActivity
import com.qualedex.photo.on.photo.R
import com.qualedex.photo.on.photo.ViewImageActivity
import media.MediaStoreProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    /**
     * Each test gets a new test instance, and so a new set-up activity, so fragments added in one
     * test never sit on another test's activity.
     */
    private val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()

    @After
    fun sdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)

    private fun beforeQ() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)

    /**
     * The file body is its own name, and the modified time is set back by secondsAgo seconds: 200
     * gives now minus 200000 ms, which fixes the file's place in the newest-first order.
     */
    private fun picture(name: String, secondsAgo: Long) = File(activity.getAppStoragePath(), name).apply {
        parentFile!!.mkdirs()
        writeText(name)
        setLastModified(System.currentTimeMillis() - secondsAgo * 1000)
    }

    private fun history(count: Int): ImageListFragment {
        val fragment = ImageListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        if (count > 0) waitUntil { fragment.grid()?.itemCount == count }
        return fragment
    }

    private fun ImageListFragment.grid() = view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_image_list)?.adapter as ImageGridAdapter?

    private fun ImageListFragment.row(position: Int): View {
        val list = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_image_list)
        // A holder may be missing, or bound to another position, until layout has run, so the
        // click target is taken only once the adapter position matches.
        waitUntil { list.findViewHolderForAdapterPosition(position)?.adapterPosition == position }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun confirm(): String {
        // Takes the newest dialog, which must be an AppCompat alert, reads its message and then
        // presses the positive button, so the caller can check the wording of an action that has
        // already been confirmed.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return message
    }

    @Test
    fun beforeQListsPicturesNewestFirstAndDeletesThem() {
        beforeQ()
        val placeholder = history(0)
        waitUntil { placeholder.requireView().findViewById<View>(R.id.tv_screenshots_placeholder).visibility == View.VISIBLE }

        val a = picture("a.jpg", 200)
        val b = picture("b.png", 100)
        picture("c.gif", 50)
        val d = picture("d.JPG", 300)
        val fragment = history(3)
        val grid = fragment.grid()!!
        // c.gif is left out of the list, while d.JPG stays in despite its capital extension. The
        // rest are ordered by modified time: b at 100 s, a at 200 s, d at 300 s.
        assertEquals(listOf("b.png", "a.jpg", "d.JPG"), grid.images.map { it.title })

        fragment.row(0).performClick()
        val viewer = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ViewImageActivity::class.java.name, viewer.intent.component!!.className)
        assertEquals(b.path, viewer.intent.getStringExtra("path"))
        assertEquals(70, viewer.requestCode)

        // A long press starts selection with the pressed row, and a plain click then adds the
        // second row, so the delete covers two items and the message counts them.
        fragment.row(0).performLongClick()
        fragment.row(1).performClick()
        grid.onMenuItemClicked(R.id.act_delete)
        assertEquals("Delete 2 items?", confirm())
        waitUntil { grid.itemCount == 1 && grid.actionMode == null }
        assertFalse(a.exists() || b.exists())

        fragment.row(0).performLongClick()
        grid.onMenuItemClicked(R.id.act_delete)
        // With one item selected, the message quotes the file name instead of giving a count.
        assertEquals("Delete \"d.JPG\"?", confirm())
        waitUntil { !d.exists() }
    }

    @Test
    fun presenterReportsTheStartTheEndThenTheFilesOrNone() {
        beforeQ()
        val calls = mutableListOf<String>()
        val presenter = ImagePresenter(object : FileBrowserCallbacks {
            override fun onLoadStarted() { calls += "started" }
            override fun onLoadFinished() { calls += "finished" }
            override fun onEmpty() { calls += "empty" }
            override fun onFilesLoaded(files: ArrayList<ImageFile>) { calls += "files ${files.size}" }
            override fun onError() { calls += "error" }
        })
        fun load(): List<String> {
            calls.clear()
            presenter.loadFiles(activity)
            waitUntil { calls.any { it.startsWith("files") } }
            return calls.toList()
        }
        // An empty load still reports its files, with a size of 0, and follows that with empty; a
        // non-empty load never reports empty.
        assertEquals(listOf("started", "finished", "files 0", "empty"), load())
        picture("a.jpg", 10)
        assertEquals(listOf("started", "finished", "files 1"), load())
    }

    @Test
    fun selection() {
        beforeQ()
        (1..3).forEach { picture("$it.jpg", it * 10L) }
        val fragment = history(3)
        val grid = fragment.grid()!!
        fun title() = grid.titleView!!.text.toString()
        fun renameShown() = grid.actionMode!!.menu.findItem(R.id.act_rename).isVisible

        fragment.row(0).performLongClick()
        assertEquals("1 / 3", title())
        assertTrue(renameShown() && grid.actionMode!!.menu.findItem(R.id.act_open_with).isVisible)
        // Rename is shown only while exactly one item is selected, so it disappears once a second
        // row is clicked.
        fragment.row(1).performClick()
        assertEquals("2 / 3", title())
        assertFalse(renameShown())
        fragment.row(1).performClick()
        assertEquals("1 / 3", title())

        // In selection mode a long press marks one end of a range and the next fills it.
        assertTrue(fragment.row(2).performLongClick())
        fragment.row(1).performLongClick()
        assertEquals("3 / 3", title())

        // With all three rows already selected, select-all ends selection mode, as the null action
        // mode shows. A new long press then starts over with one row, and a click on the title
        // selects all three.
        grid.onMenuItemClicked(R.id.act_select_all)
        assertNull(grid.actionMode)
        fragment.row(1).performLongClick()
        grid.titleView!!.performClick()
        assertEquals("3 / 3", title())
    }

    @Test
    fun fromQListsThisAppsRowsAcrossVolumes() {
        // No beforeQ call here, so the SDK stays at 35 and the list comes from media store rows
        // rather than files.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val storage = shadowOf(activity.getSystemService(StorageManager::class.java))
        val user = UserHandle.getUserHandleForUid(0)
        storage.addStorageVolume(
            StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal", user, "mounted")
                .setIsPrimary(true).build()
        )
        // The card's file system id 1234-ABCD appears as the media store volume name 1234-abcd
        // used below.
        storage.addStorageVolume(
            StorageVolumeBuilder("sd", activity.cacheDir, "SD", user, "mounted").setFsUuid("1234-ABCD").setIsPrimary(false).setIsRemovable(true).build()
        )
        fun row(volume: String, name: String, added: Long, owner: String = activity.packageName): Uri {
            val resolver = activity.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.getContentUri(volume),
                ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name) })!!
            resolver.openOutputStream(uri)!!.use { it.write(name.toByteArray()) }
            resolver.update(uri, ContentValues().apply {
                put(MediaStore.MediaColumns.DATE_ADDED, added)
                put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, owner)
            }, null, null)
            return uri
        }
        row("external_primary", "old.jpg", 100)
        val newest = row("1234-abcd", "new.jpg", 300)
        row("external_primary", "theirs.jpg", 200, owner = "other.app")
        val grid = history(2).grid()!!
        // Only rows owned by this app are listed, so theirs.jpg is left out. Rows from both
        // volumes are merged newest first by date added, 300 before 100, and each item's path
        // holds its content URI string.
        assertEquals(listOf("new.jpg", "old.jpg"), grid.images.map { it.title })
        assertEquals(newest.toString(), grid.images[0].path)
    }

    @Test
    fun viewerDeletesTheFileBeforeQ() {
        beforeQ()
        val file = picture("x.jpg", 10)
        val viewer = Robolectric.buildActivity(ViewImageActivity::class.java, Intent().putExtra("path", file.path)).setup().get()
        viewer.findViewById<View>(R.id.bt_delete).performClick()
        assertEquals("Delete \"x.jpg\"?", confirm())
        waitUntil { viewer.isFinishing && !file.exists() }
    }
}
