/*
 * Decodes the photos passed in the "images" extra, composes them into one bitmap and installs it
 * as the inherited editor's main bitmap. The one PaintFragment is added to the paint container and
 * shared by the paint button, the apply button and back press, which all branch on the inherited
 * mode.
 */
package com.qualedex.photo.on.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.ads.AdsDialogClickListener
import app.editor.paint.PaintFragment
import app.filter.SaveImageTask
import app.model.MediaItem
import app.storage.generateImageName
import app.storage.getAppStoragePath
import app.storage.isQOrAbove
import app.storage.runOnBackgroundThread
import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity
import java.io.File

/**
 * The editor: the first chosen photo is the picture and the others are drawn over it, each
 * scaled to fit and centred. Paint mode works on the picture; Done applies the painting in paint
 * mode and otherwise saves the picture.
 */
class ImageAdderActivity : EditImageActivity() {
    /**
     * One instance for the activity's life, so the fragment that was shown is the same one that is
     * later saved or closed.
     */
    private val paintFragment = PaintFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val images = intent.getParcelableArrayListExtra<MediaItem>("images")!!
        changeMainBitmap(compose(images.map { BitmapFactory.decodeFile(it.path) }), true)
        supportFragmentManager.beginTransaction().add(R.id.paint_container, paintFragment).commit()
        findViewById<View>(R.id.bt_paint).setOnClickListener { paintFragment.onShow() }
        findViewById<View>(R.id.bt_apply).setOnClickListener {
            // The mode is read at click time: while painting, apply merges the strokes; otherwise
            // it writes the current main bitmap.
            if (mode == PaintFragment.PAINT_MODE) paintFragment.savePaintImage() else save()
        }
    }

    private fun compose(pictures: List<Bitmap>): Bitmap {
        // A mutable ARGB_8888 copy is needed because a Canvas only draws into mutable bitmaps; an
        // empty list fails here at index 0.
        val picture = pictures[0].copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(picture)
        for (top in pictures.drop(1)) {
            // The smaller ratio keeps the overlay's aspect and fits it inside: a 400x400 overlay
            // on a 1000x500 picture gives scale min(2.5, 1.25) = 1.25, left 250 and upper 0, so it
            // fills 250..750 by 0..500.
            val scale = minOf(picture.width.toFloat() / top.width, picture.height.toFloat() / top.height)
            val left = (picture.width - top.width * scale) / 2
            val upper = (picture.height - top.height * scale) / 2
            canvas.drawBitmap(top, null, RectF(left, upper, picture.width - left, picture.height - upper), null)
        }
        return picture
    }

    /** Before Q the picture is written into the save folder; from Q into a file the task copies. */
    private fun save() {
        val folder = if (isQOrAbove()) cacheDir else File(getAppStoragePath()).apply { mkdirs() }
        val file = File(folder, generateImageName() + ".jpg")
        // use closes the stream once compress returns, so the file is complete before the task is
        // given its path.
        file.outputStream().use { mainBitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        runOnBackgroundThread(SaveImageTask(this, file.path))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The viewer opens only on a saved picture.
        if (requestCode == 70) setResult(RESULT_OK)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (mode == PaintFragment.PAINT_MODE) {
            paintFragment.closePaintMode()
        } else {
            AlertDialog.Builder(this)
                .setMessage(R.string.exit_without_saving)
                .setPositiveButton(R.string.ok, AdsDialogClickListener(this, 1))
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }
}
