/*
 * End-to-end Robolectric tests of the main screen's jobs, each starting the app and following a
 * user's path through MainActivity, its three tabs, the editor, the viewer and the History grid.
 * Robolectric only records started activities, so each result between screens is replayed by hand
 * with receiveResult; request 70 is the code for the editor and the viewer. Pictures are put
 * straight into the media store with saved and announced with a RefreshEvent on the default
 * EventBus, after which the History reloads. The looper is idled after clicks, and waitUntil
 * covers loads done off the main thread. reset puts back the SDK level and night mode, because
 * both are process-wide.
 */
package com.qualedex.photo.on.photo

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.ImageListFragment
import app.gallery.ui.ImageGridAdapter
import app.model.MediaItem
import app.model.RefreshEvent
import app.permissions.PermissionHelper
import app.permissions.SdCardPermission
import app.picker.ImagePickerActivity
import app.storage.sdCardTreeUri
import app.storage2.waitUntil
import com.google.android.material.snackbar.Snackbar
import iamutkarshtiwari.github.io.ananas.editimage.view.CustomPaintView
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        // Tests here lower SDK_INT, a static field that would otherwise carry into the next test.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        // The night mode outlives a test; a change of it at start would recreate the activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    /**
     * Runs main-looper tasks that are due, moving the clock on by millis first; with 0 only the
     * tasks already due run.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Selects the tab, then finds the page by the tag FragmentPagerAdapter gives it:
     * android:switcher, the pager id and the position.
     */
    private fun MainActivity.page(position: Int): androidx.fragment.app.Fragment {
        binding.tabLayout.tabLayout.getTabAt(position)!!.select()
        idle()
        return supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$position")!!
    }

    private fun ImageListFragment.grid(): RecyclerView = requireView().findViewById(R.id.rv_image_list)

    /**
     * Waits until a view holder is bound at that position, since the grid lays out its rows after
     * the adapter changes.
     */
    private fun RecyclerView.row(position: Int): View {
        waitUntil { findViewHolderForAdapterPosition(position)?.adapterPosition == position }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A picture this app saved, as a row of the media store with its bytes. */
    private fun saved(name: String, added: Long): Uri {
        val resolver = app.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
            ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name) })!!
        resolver.openOutputStream(uri)!!.use { jpeg(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.DATE_ADDED, added) }, null, null)
        return uri
    }

    private fun jpeg(color: Int) = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** A long press by touch: down, held past the long-press time, up. */
    private fun View.pressLong() {
        // Down and up both land at (1,1) in the view's own coordinates, so the press never moves
        // off it.
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idle(2L * ViewConfiguration.getLongPressTimeout())
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Idling after the click runs whatever the button's handler posted.
     */
    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        idle()
    }

    @Test
    fun startShowsTheTabsTheThemeAndThePrompt() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // The value -1 is expected to become MODE_NIGHT_FOLLOW_SYSTEM.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_THEME", "-1").apply()
        val controller = startApp()
        val main = controller.get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        val tabs = main.binding.tabLayout.tabLayout
        // Three tabs, each with an icon; the remove-ads button is shown and the banner container
        // holds one view.
        assertEquals(3, tabs.tabCount)
        assertTrue((0..2).all { tabs.getTabAt(it)!!.icon != null })
        assertEquals(View.VISIBLE, main.binding.btRemoveAds.visibility)
        assertEquals(1, main.binding.adView.childCount)
        // Left within the Settings page's first half second, and back: the page has its screen.
        controller.pause().stop()
        // The three seconds pass while the activity is stopped.
        idle(3000)
        controller.start().resume()
        // The buffer view is hidden after the return.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.buffer_view).visibility)
        assertTrue(main.page(2).childFragmentManager.fragments.isNotEmpty())

        // The rate prompt comes with the third session.
        fun prompted() = ShadowDialog.getShownDialogs().any {
            it.isShowing && it.findViewById<TextView>(R.id.alertTitle)?.text == "Rate this app"
        }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(prompted())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(prompted())

        // A start with the dark theme recreates the screens that are up, within their first 500 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_THEME", "2").apply()
        val dark = Robolectric.buildActivity(MainActivity::class.java).setup()
        // One second is past the 500 ms in which screens are recreated.
        idle(1000)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val shown = dark.get()
        assertTrue(shown.page(2).childFragmentManager.fragments.isNotEmpty())
        // The chosen tab's icon is white, the others black.
        shown.page(1)
        // PorterDuffColorFilter compares by colour and mode, so equal filters match.
        assertEquals(listOf(Color.BLACK, Color.WHITE, Color.BLACK).map { PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN) },
            (0..2).map { shown.binding.tabLayout.tabLayout.getTabAt(it)!!.icon!!.colorFilter })
        // The second remove-ads button shows its own message dialog.
        shown.binding.btRemoveAds2.performClick()
        assertEquals(app.getString(R.string.remove_ads_message), dialog().findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun beforeQAsksForStorageAndOffersAllowWhenDenied() {
        // Set before start, so onCreate asks for write access and no tabs exist until it is
        // granted.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        val main = startApp().get()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        assertEquals(0, main.binding.tabLayout.tabLayout.tabCount)
        // Request code 13; a denial shows the "Permission denied" snackbar.
        main.onRequestPermissionsResult(13, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        val bar = main.binding.layoutMain.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        assertEquals("Permission denied", bar.text)
        val first = shadowOf(main).lastRequestedPermission
        // The snackbar action asks again, giving a new request object, which is checked by
        // identity.
        main.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(first !== shadowOf(main).lastRequestedPermission)
        // Once granted, the three tabs are built.
        main.onRequestPermissionsResult(13, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(3, main.binding.tabLayout.tabLayout.tabCount)
    }

    @Test
    fun pickPhotosStartsTheEditor() {
        val main = startApp().get()
        // The floating button on page 0 starts the photo picker.
        val fab = main.page(0).requireView().findViewById<View>(R.id.fab)
        // Without the read permission the picker waits for it.
        fab.performClick()
        assertEquals(PermissionHelper.READ_PERMISSION, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(PermissionHelper.READ_PERMISSION)
        // With the permission granted, the same click starts ImagePickerActivity instead.
        fab.performClick()
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, picker.intent.component!!.className)
        val chosen = arrayListOf(MediaItem(1, "a.jpg", "/a.jpg"), MediaItem(2, "b.jpg", "/b.jpg"))
        // The picker's chosen items go on to ImageAdderActivity, started for request 70 with the
        // same list.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("images", chosen))
        val editor = shadowOf(main).nextStartedActivityForResult
        assertEquals(ImageAdderActivity::class.java.name, editor.intent.component!!.className)
        assertEquals(70, editor.requestCode)
        assertEquals(chosen, editor.intent.getParcelableArrayListExtra<MediaItem>("images"))
    }

    /**
     * Two 40x30 JPEGs, blue then red, in the cache folder with ids 0 and 1, opened in a set-up
     * editor.
     */
    private fun editor(main: MainActivity): ImageAdderActivity {
        val files = listOf(Color.BLUE, Color.RED).mapIndexed { i, color ->
            File(app.cacheDir, "in$i.jpg").apply { outputStream().use { jpeg(color).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        }
        val images = ArrayList(files.mapIndexed { i, f -> MediaItem(i.toLong(), f.name, f.path) })
        val intent = Intent(main, ImageAdderActivity::class.java).putParcelableArrayListExtra("images", images)
        return Robolectric.buildActivity(ImageAdderActivity::class.java, intent).setup().get()
    }

    @Test
    fun savedPictureOpensInTheViewerAndTheHistory() {
        val main = startApp().get()
        val history = main.page(1) as ImageListFragment
        // The placeholder shows while the History is empty.
        assertEquals(View.VISIBLE, history.requireView().findViewById<View>(R.id.tv_screenshots_placeholder).visibility)
        val editor = editor(main)
        editor.findViewById<View>(R.id.bt_apply).performClick()
        waitUntil { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val viewer = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ViewImageActivity::class.java.name, viewer.intent.component!!.className)
        val saved = Uri.parse(viewer.intent.getStringExtra("path"))
        // The viewer's Uri must already hold the saved bytes.
        app.contentResolver.openInputStream(saved)!!.use { assertTrue(it.readBytes().isNotEmpty()) }

        // Back on the main screen the History shows it, newest first.
        saved("older.jpg", 1)
        // Starting is only recorded, which gives the OK result below a request 70 to answer.
        main.startActivityForResult(Intent(main, ImageAdderActivity::class.java), 70)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // An OK for request 70 makes the History reload; the new save, added after older.jpg's
        // date of 1, comes first.
        waitUntil { history.grid().adapter?.itemCount == 2 }
        assertEquals(saved.toString(), (history.grid().adapter as ImageGridAdapter).images[0].path)
        assertEquals(View.GONE, history.requireView().findViewById<View>(R.id.tv_screenshots_placeholder).visibility)
    }

    @Test
    fun paintOnThePictureThenLeave() {
        val editor = editor(startApp().get())
        // Kept to tell, by identity, when applying paint replaces the bitmap.
        val before = editor.mainBitmap
        editor.findViewById<View>(R.id.bt_paint).performClick()
        idle()
        val paint = editor.findViewById<CustomPaintView>(R.id.custom_paint_view)
        assertEquals(View.VISIBLE, paint.visibility)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            // DOWN, MOVE and UP are 0, 2 and 1, so the touches fall at (10,10), (50,50) and
            // (30,30).
            paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f + action * 20, 10f + action * 20, 0))
        }
        editor.findViewById<View>(R.id.bt_apply).performClick()
        // Done in paint mode puts a new bitmap in place and hides the paint view.
        waitUntil { editor.mainBitmap !== before }
        assertNotEquals(View.VISIBLE, paint.visibility)

        editor.onBackPressed()
        // Cancel keeps the editor open; only the positive button finishes it.
        dialog().press(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(editor.isFinishing)
        editor.onBackPressed()
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun viewAndDeleteFromTheHistory() {
        val main = startApp().get()
        val uri = saved("x.jpg", 10)
        // The History reloads when this event is posted.
        EventBus.getDefault().post(RefreshEvent())
        val history = main.page(1) as ImageListFragment
        waitUntil { history.grid().adapter?.itemCount == 1 }
        history.grid().row(0).performClick()
        // Tapping a row starts the viewer for result with the row's Uri as "path".
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(uri.toString(), intent.getStringExtra("path"))
        waitUntil { history.grid().row(0).findViewById<ImageView>(R.id.iv_thumbnail).drawable != null }
        val viewer = Robolectric.buildActivity(ViewImageActivity::class.java, intent).setup().get()
        waitUntil { viewer.findViewById<ImageView>(R.id.iv_picture).drawable != null }
        viewer.findViewById<View>(R.id.bt_delete).performClick()
        // Cancelling the delete leaves the viewer's result at RESULT_CANCELED.
        dialog().press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).resultCode)
        viewer.findViewById<View>(R.id.bt_delete).performClick()
        // The confirmation quotes the picture's title.
        assertEquals("Delete \"x.jpg\"?", dialog().findViewById<TextView>(android.R.id.message)!!.text)
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        waitUntil { viewer.isFinishing }
        // The row is gone from the media store once the viewer finishes.
        app.contentResolver.query(uri, null, null, null, null)!!.use { assertEquals(0, it.count) }
        // Back on the main screen the History has lost its last picture.
        shadowOf(main).receiveResult(intent, shadowOf(viewer).resultCode, null)
        waitUntil { history.grid().adapter?.itemCount == 0 }
        assertEquals(View.VISIBLE, history.requireView().findViewById<View>(R.id.tv_screenshots_placeholder).visibility)
    }

    @Test
    fun selectShareRenameAndDelete() {
        val main = startApp().get()
        saved("a.jpg", 10)
        saved("b.jpg", 20)
        // Dates 10, 20 and 30 sort as c, b, a, so row 0 is the newest.
        saved("c.jpg", 30)
        EventBus.getDefault().post(RefreshEvent())
        val history = main.page(1) as ImageListFragment
        waitUntil { history.grid().adapter?.itemCount == 3 }
        val grid = history.grid().adapter as ImageGridAdapter
        // A long click starts a selection of one; the action bar title reads selected / total.
        history.grid().row(0).performLongClick()
        assertEquals("1 / 3", grid.titleView!!.text)
        grid.onMenuItemClicked(R.id.act_open_with)
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).nextStartedActivity.action)
        grid.onMenuItemClicked(R.id.act_rename)
        val rename = dialog()
        val name = rename.findViewById<EditText>(R.id.et_rename_title)!!
        name.setText(" ")
        rename.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast())
        name.setText("holiday")
        rename.press(AlertDialog.BUTTON_POSITIVE)
        // The rename keeps the .jpg extension and ends the selection, but finishes asynchronously.
        waitUntil { grid.images.map { it.title }.contains("holiday.jpg") && grid.actionMode == null }

        // By touch: a long press starts the selection, the next marks one end of a range, a third fills it.
        history.grid().row(0).pressLong()
        history.grid().row(0).pressLong()
        assertEquals("1 / 3", grid.titleView!!.text)
        history.grid().row(1).pressLong()
        assertEquals("2 / 3", grid.titleView!!.text)
        // The range covers rows 0 and 1, the two newest pictures.
        assertEquals(grid.images.take(2).map { it.id }.toSet(), grid.selectedIds)
        grid.onMenuItemClicked(R.id.act_share)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).nextStartedActivity.action)
        grid.onMenuItemClicked(R.id.act_delete)
        // The confirmation counts the selected pictures.
        assertEquals("Delete 2 items?", dialog().findViewById<TextView>(android.R.id.message)!!.text)
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        // Two of the three are deleted, in the grid and in the media store.
        waitUntil { grid.itemCount == 1 }
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
            .use { assertEquals(1, it.count) }
    }

    @Test
    fun sdCardRootPick() {
        val main = startApp().get()
        val answers = mutableListOf<Boolean>()
        // Records each answer the SD-card request gives.
        SdCardPermission.callback = { answers += it }
        val pick = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        // Request 1002 starts the folder tree picker; pickTree answers the last started intent.
        main.startActivityForResult(pick, 1002)
        // A null tree replies RESULT_CANCELED with no data; otherwise RESULT_OK with the tree Uri.
        fun pickTree(tree: String?) = shadowOf(main).receiveResult(
            shadowOf(main).nextStartedActivityForResult.intent, if (tree == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            tree?.let { Intent().setData(Uri.parse(it)) })

        // A tree on the primary volume is refused with a toast, and the callback is not called.
        pickTree("content://com.android.externalstorage.documents/tree/primary%3A")
        assertEquals(app.getString(R.string.wrong_root_selected_sd), ShadowToast.getTextOfLatestToast())
        val root = "content://com.android.externalstorage.documents/tree/1234-ABCD%3A"
        // A tree on another volume is stored, its permission kept across restarts, and the
        // callback gets true.
        pickTree(root)
        assertEquals(root, app.sdCardTreeUri)
        assertTrue(app.contentResolver.persistedUriPermissions.any { it.uri.toString() == root })
        assertEquals(listOf(true), answers)

        // The callback is given again for the second request, whose cancelled pick answers false.
        SdCardPermission.callback = { answers += it }
        main.startActivityForResult(pick, 1002)
        pickTree(null)
        assertEquals(listOf(true, false), answers)
    }
}
