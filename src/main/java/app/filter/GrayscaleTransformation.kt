/*
 * Turns a bitmap gray for Glide by drawing it onto a pooled bitmap of the same size through a
 * zero-saturation color matrix filter. A fixed string feeds the disk cache key, so cached gray
 * results are kept apart from unfiltered ones.
 */
package app.filter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest

class GrayscaleTransformation: BitmapTransformation() {

  override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    messageDigest.update("GrayscaleTransformation()".toByteArray())
  }

  override fun transform(
    pool: BitmapPool,
    toTransform: Bitmap,
    outWidth: Int,
    outHeight: Int
  ): Bitmap {
    // Size comes from the source bitmap, not outWidth or outHeight; a null config falls back to
    // ARGB_8888.
    val bitmap = pool.get(toTransform.width, toTransform.height, toTransform.config ?: Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val matrix = ColorMatrix()
    // Zero saturation maps every pixel to a gray of matching luminance.
    matrix.setSaturation(0f)
    val paint = Paint()
    paint.colorFilter = ColorMatrixColorFilter(matrix)
    canvas.drawBitmap(toTransform, 0f, 0f, paint)
    return bitmap
  }

}
