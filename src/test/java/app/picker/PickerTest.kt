/*
 * Runs the image picker end to end against a media store provider registered in setUp. Pictures
 * are inserted as real encoded bitmaps; the picker activity lists albums; a tap opens one album's
 * photos; ticks pick items; and the done menu item returns them through PickImagesContract. Native
 * graphics mode makes compress and decode produce real pixels, which the thumbnails and the
 * grayscale check need.
 */
package app.picker

import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import app.filter.GrayscaleImageLoader
import app.filter.GrayscaleTransformation
import app.filter.ImageLoaderFactory
import app.gallery.ui.FolderAdapter
import app.model.MediaItem
import app.permissions.PermissionHelper
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.qualedex.photo.on.photo.R
import loader.DefaultImageLoader
import media.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(PermissionHelper.READ_PERMISSION)
    }

    /** Saves a real picture into [album] through the media store, as a camera or gallery would. */
    private fun addPicture(album: String, name: String, format: CompressFormat): MediaItem {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            // The MIME type is built from the format name, so JPEG gives image/jpeg and PNG gives
            // image/png.
            put(MediaStore.MediaColumns.MIME_TYPE, "image/" + format.name.lowercase())
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/$album/")
        }
        val resolver = app.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)!!
        resolver.openOutputStream(uri)!!.use {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(format, 90, it)
        }
        // The file path is read back from the DATA column, so the expected item carries the same
        // path the picker will report.
        val path = resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        return MediaItem(ContentUris.parseId(uri), name, path)
    }

    /**
     * Polls for up to 10 seconds. Each round runs 20 ms of main looper time, then sleeps 10 ms so
     * background loading threads can post their results. Past the deadline, check throws
     * IllegalStateException.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    @Test
    fun listsAlbumsThenReturnsTheChosenPhotos() {
        val first = addPicture("Beach", "sea.jpg", CompressFormat.JPEG)
        val second = addPicture("Beach", "sand.png", CompressFormat.PNG)
        addPicture("Hills", "top.jpg", CompressFormat.JPEG)
        val activity = Robolectric.buildActivity(
            ImagePickerActivity::class.java, PickImagesContract().createIntent(app, Unit)
        ).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_picker)
        // Only the first two positions are read because there are two albums, and a holder not yet
        // laid out comes back null.
        val albums = { (0 until 2).map { list.findViewHolderForAdapterPosition(it) as FolderAdapter.FolderHolder? } }
        idleUntil { list.adapter is FolderAdapter && albums().all { it?.thumbnail?.drawable != null } }
        // Album order is not asserted, so names and counts are compared as a set.
        assertEquals(
            setOf("Beach" to "2", "Hills" to "1"),
            albums().map { it!!.nameView.text.toString() to it.countView.text.toString() }.toSet()
        )

        albums().first { it!!.nameView.text == "Beach" }!!.itemView.performClick()
        // Two children means both Beach photos are bound.
        idleUntil { list.adapter is PhotoAdapter && list.childCount == 2 }
        val photos = list.adapter as PhotoAdapter
        assertEquals(setOf(first, second), photos.items.toSet())
        // An item of the same path in another case, id and name is the same item, in a set too.
        assertTrue(MediaItem(0, "other", first.path.uppercase()) in photos.items.toSet())
        // A second tap unticks; the result keeps the order of the ticks.
        for (item in listOf(first, first, second, first)) {
            list.findViewHolderForAdapterPosition(photos.items.indexOf(item))!!.itemView.performClick()
        }
        shadowOf(activity).clickMenuItem(R.id.act_done)

        val result = PickImagesContract().parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        // Item equality ignores id and name, so the result is compared as triples to check those
        // fields too.
        assertEquals(listOf(second, first).map { Triple(it.id, it.name, it.path) }, result.map { Triple(it.id, it.name, it.path) })
    }

    @Test
    fun factoryGivesTheGrayscaleLoaderWhenAsked() {
        assertTrue(ImageLoaderFactory(app, true).createLoader() is GrayscaleImageLoader)
        assertTrue(ImageLoaderFactory(app, false).createLoader() is DefaultImageLoader)
        // Its transformation keeps the size and maps each pixel to its grey.
        val red = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // A 2 by 2 size is asked for, yet the result must stay 8 by 4.
        val grey = GrayscaleTransformation().transform(app, BitmapResource.obtain(red, BitmapPoolAdapter())!!, 2, 2).get()
        val pixel = grey.getPixel(3, 2)
        assertEquals(8 to 4, grey.width to grey.height)
        // Pure red has a grey level near 76 with a 0.299 red weight, or near 54 with 0.2126, so
        // the range 40 to 120 accepts either weighting, while equal channels prove the pixel is
        // grey.
        assertTrue(Color.red(pixel) in 40..120 && Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel))
    }
}
