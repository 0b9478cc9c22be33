/*
 * Robolectric tests of PaintFragment inside a small editor host: brush and eraser settings,
 * drawing and erasing pixels, leaving paint mode, and merging the painting into the main bitmap.
 * Native graphics mode makes Canvas draw real pixels, so the tests can read them back. Strokes are
 * sent to the paint view as touch events, and the main looper is idled after actions that post
 * work.
 */
package app.editor.paint

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.qualedex.photo.on.photo.R
import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The editor host as the app's own editor will be: the paint fragment in its panel container. */
class PaintHost : EditImageActivity() {
    val paint = PaintFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A 100x100 all-blue picture, so any red pixel later can only come from the painting.
        changeMainBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }, true)
        supportFragmentManager.beginTransaction().add(R.id.paint_container, paint).commit()
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaintFragmentTest {
    private val host = Robolectric.buildActivity(PaintHost::class.java).setup().get()
    private val paint = host.paint

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show() {
        paint.onShow()
        idle()
    }

    /**
     * Sends a down at from, a move at the midpoint and an up at to, all on row y with one
     * timestamp; the default 20 to 100 passes x 60.
     */
    private fun stroke(y: Float, from: Float = 20f, to: Float = 100f) {
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to (from + to) / 2, MotionEvent.ACTION_UP to to)) {
            paint.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
    }

    /**
     * The resource id that a view's drawable was created from, to tell which icon is shown.
     */
    private fun icon(id: Int) = shadowOf((paint.rootView.findViewById<ImageView>(id)).drawable).createdFromResId

    private fun <T : View> sheetView(sheet: androidx.fragment.app.Fragment, id: Int): T {
        // The caller passes the sheet that the settings button is expected to open.
        paint.rootView.findViewById<View>(R.id.settings).performClick()
        idle()
        return sheet.requireView().findViewById(id)
    }

    @Test
    fun sheetsSetBrushAndEraserApart() {
        show()
        assertEquals(PaintFragment.PAINT_MODE, host.mode)
        assertEquals(View.VISIBLE, paint.paintView.visibility)
        // Paint mode switches the host's banner flipper to its second child.
        assertEquals(1, host.bannerFlipper.displayedChild)

        val brushSize = sheetView<SeekBar>(paint.brushSheet, R.id.sbSize)
        brushSize.progress = 30
        paint.brushSheet.requireView().findViewById<SeekBar>(R.id.sbOpacity).progress = 40
        assertEquals(30f, paint.brushWidth)
        // Opacity 40 of 100 scales 255 to 102, while size maps straight to width.
        assertEquals(102f, paint.brushAlpha)
        val colors = paint.brushSheet.requireView().findViewById<RecyclerView>(R.id.rvColors)
        // Picking item 2 sets red and closes the sheet.
        colors.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        assertEquals(Color.RED, paint.brushColor)
        assertFalse(paint.brushSheet.isAdded)

        paint.eraserButton.performClick()
        assertTrue(paint.isEraser)
        assertEquals(R.drawable.ic_eraser_enabled, icon(R.id.eraser_icon))
        assertEquals(R.drawable.ic_brush_grey_24dp, icon(R.id.brush_icon))
        sheetView<SeekBar>(paint.eraserSheet, R.id.sbSize).progress = 10
        assertEquals(10f, paint.eraserWidth)
        // The eraser keeps its own width; the brush width stays 30.
        assertEquals(30f, paint.brushWidth)

        paint.brushButton.performClick()
        assertFalse(paint.isEraser)
        assertEquals(R.drawable.ic_eraser_disabled, icon(R.id.eraser_icon))
        assertEquals(R.drawable.ic_brush_white_24dp, icon(R.id.brush_icon))
    }

    @Test
    fun strokePaintsAndEraserClears() {
        show()
        paint.brushColor = Color.RED
        paint.applyPaintSettings()
        stroke(40f)
        // x 60 lies on the stroke at row 40; row 90 was never touched and stays transparent.
        assertEquals(Color.RED, paint.paintView.paintBit.getPixel(60, 40))
        assertEquals(0, paint.paintView.paintBit.getPixel(60, 90))

        paint.eraserButton.performClick()
        stroke(40f)
        // The same stroke with the eraser clears the pixel back to transparent.
        assertEquals(0, paint.paintView.paintBit.getPixel(60, 40))
    }

    @Test
    fun backLeavesPaintMode() {
        show()
        stroke(40f)
        paint.backButton.performClick()
        assertEquals(0, host.mode)
        assertEquals(View.GONE, paint.paintView.visibility)
        assertEquals(0, host.bannerFlipper.displayedChild)
        // Leaving drops the painting layer, and the host returns to mode 0 and its first banner
        // child.
        assertNull(paint.paintView.paintBit)
    }

    @Test
    fun savePaintImageAppliesThePainting() {
        show()
        val before = host.mainBitmap
        paint.brushColor = Color.RED
        paint.applyPaintSettings()
        // A stroke across the middle of the view, where the fitted picture lies.
        stroke(paint.paintView.height / 2f, 0f, paint.paintView.width.toFloat())

        paint.savePaintImage()
        // Saving shows the loading dialog while the merge is pending.
        assertTrue(paint.loadingDialog.isShowing)
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 seconds, sleeping and idling so that work posted back to the main
        // thread can run, until a new main bitmap replaces the old one.
        while (host.mainBitmap === before && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        assertNotEquals(before, host.mainBitmap)
        // The mid-height stroke lands on row 50 of the 100x100 picture; row 5 keeps the original
        // blue.
        assertEquals(Color.RED, host.mainBitmap.getPixel(50, 50))
        assertEquals(Color.BLUE, host.mainBitmap.getPixel(50, 5))
        assertFalse(paint.loadingDialog.isShowing)
        assertEquals(0, host.mode)
    }
}
