/*
 * Robolectric tests, with native graphics so that bitmaps hold real pixels, for
 * ImageAdderActivity, which lays the chosen pictures over one another, lets the user paint on the
 * result and saves it. Each test writes solid-colour PNGs to files storage, hands them to the
 * activity in the "images" extra and drives it through its Done, Paint and Back controls. Saving
 * ends by starting ViewImageActivity for request 70: through the media store from Android Q on,
 * and through a file plus a media scan before it. The SDK level is lowered only after the activity
 * is set up, and restored in a finally block.
 */
package com.qualedex.photo.on.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import app.filter.ImageScanListener
import app.model.MediaItem
import app.storage.adPrefs
import app.storage.getAppStoragePath
import app.storage2.waitUntil
import media.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageAdderTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes a single-colour PNG of the given size and returns it as a MediaItem whose id is the
     * name's length, so under.png gets 9 and over.png 8, keeping the two ids apart.
     */
    private fun picture(name: String, width: Int, height: Int, color: Int): MediaItem {
        val file = File(app.filesDir, name)
        file.outputStream().use {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return MediaItem(name.length.toLong(), name, file.path)
    }

    private fun editor(): ImageAdderActivity {
        // The first picture, 100x60 blue, is the base; the second, 20x20 red, is laid over it.
        val images = arrayListOf(picture("under.png", 100, 60, Color.BLUE), picture("over.png", 20, 20, Color.RED))
        val intent = Intent(app, ImageAdderActivity::class.java).putParcelableArrayListExtra("images", images)
        return Robolectric.buildActivity(ImageAdderActivity::class.java, intent).setup().get()
    }

    /** Taps Done outside paint mode and waits for the viewer the save opens. */
    private fun saveAndOpenViewer(editor: ImageAdderActivity): Intent {
        editor.findViewById<View>(R.id.bt_apply).performClick()
        // The save runs off the main thread, so the test waits for the started activity to be
        // recorded.
        waitUntil { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val started = shadowOf(editor).nextStartedActivityForResult
        // The viewer is started for request 70, the same code the main screen uses when it starts
        // the editor.
        assertEquals(70, started.requestCode)
        assertEquals(ViewImageActivity::class.java.name, started.intent.component!!.className)
        return started.intent
    }

    @Test
    fun composesTheOthersScaledAndCentredOnTheFirst() {
        val picture = editor().mainBitmap
        // The result keeps the size of the first picture.
        assertEquals(100 to 60, picture.width to picture.height)
        // The 20x20 overlay is scaled by 3 to fit the height of 60, giving 60x60, and centred at
        // left (100-60)/2 = 20. So x 21 and 50 are red, while x 18 and 82, outside 20 to 80, are
        // still blue.
        assertEquals(Color.RED, picture.getPixel(50, 30))
        assertEquals(Color.RED, picture.getPixel(21, 1))
        assertEquals(Color.BLUE, picture.getPixel(18, 30))
        assertEquals(Color.BLUE, picture.getPixel(82, 30))
    }

    @Test
    fun savesIntoTheMediaStoreFromQ() {
        // Registers the app's MediaStoreProvider under the media store authority, so inserts and
        // queries through the content resolver reach it.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val editor = editor()
        val viewer = saveAndOpenViewer(editor)
        // From Q the "path" extra holds the content Uri of the new row, not a file path.
        val uri = viewer.getStringExtra("path")!!.toUri()
        val name = app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        // The display name is image_, eight digits, an underscore, six digits and .jpg.
        assertTrue(name.matches(Regex("image_\\d{8}_\\d{6}\\.jpg")))
        val saved = app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(100 to 60, saved.width to saved.height)
        // No file of that name is left behind in the cache.
        assertFalse(File(editor.cacheDir, name).exists())

        // When the viewer comes back OK, the editor passes RESULT_OK on as its own result.
        shadowOf(editor).receiveResult(viewer, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
    }

    @Test
    fun scansTheFileBeforeQ() {
        val editor = editor()
        // Lowered after setup, so onCreate has already run at 35 and only the save takes the older
        // path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            editor.findViewById<View>(R.id.bt_apply).performClick()
            // The save ends by asking the scanner for the file, which the shadow records as a
            // saved path.
            waitUntil { ShadowMediaScannerConnection.getSavedPaths().isNotEmpty() }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        val path = ShadowMediaScannerConnection.getSavedPaths().single()
        // Before Q the JPEG is written straight into the app's storage folder, at full width.
        assertEquals(editor.getAppStoragePath(), File(path).parent)
        assertEquals(setOf("image/jpeg"), ShadowMediaScannerConnection.getSavedMimeTypes())
        assertEquals(100, BitmapFactory.decodeFile(path).width)
        // Robolectric's scanner does not call back: answer as the device's scanner does.
        ImageScanListener(false, editor).onScanCompleted(path, null)
        val viewer = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ViewImageActivity::class.java.name to path, viewer.intent.component!!.className to viewer.intent.getStringExtra("path"))
    }

    @Test
    fun failedInsertShowsTheToast() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // A volume whose folder cannot be made: the media store answers the insert with null.
        File(app.filesDir, "media").mkdirs()
        File(app.filesDir, "media/blocked").createNewFile()
        // Points the save at the volume named blocked, whose folder cannot be made because a plain
        // file has that name.
        app.adPrefs.edit().putString("SAVE_DIRECTORY_Q_ABOVE", "blocked").apply()
        val editor = editor()
        editor.findViewById<View>(R.id.bt_apply).performClick()
        // The failure is reported from the save's background work, so the toast is awaited.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.unknown_error_occurred), ShadowToast.getTextOfLatestToast())
        // No viewer is started after a failed save.
        assertEquals(null, shadowOf(editor).peekNextStartedActivity())
    }

    @Test
    fun backLeavesPaintModeThenAsksToLeave() {
        val editor = editor()
        // Paint mode is mode 1.
        editor.findViewById<View>(R.id.bt_paint).performClick()
        assertEquals(1, editor.mode)
        // Back first leaves paint mode: mode 0 and the banner flipper's first child, with the
        // activity still running.
        editor.onBackPressed()
        assertEquals(0 to 0, editor.mode to editor.bannerFlipper.displayedChild)
        assertFalse(editor.isFinishing)

        // A second Back asks for confirmation; the positive button finishes once the looper has
        // run the posted work.
        editor.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.isFinishing)
    }
}
