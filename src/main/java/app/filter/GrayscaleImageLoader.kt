/*
 * Loads a media item's path into an ImageView through Glide as a bitmap, fades it in and runs it
 * through the shared grayscale transformation.
 */
package app.filter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade
import com.bumptech.glide.request.RequestOptions
import loader.ImageLoadCallback
import loader.ImageLoader
import app.model.MediaItem

class GrayscaleImageLoader: ImageLoader {

  override fun load(image: MediaItem, imageView: ImageView, callback: ImageLoadCallback?) {
    Glide.with(imageView)
      .asBitmap()
      .load(image.path)
      .transition(withCrossFade())
      .apply(OPTIONS)
      .into(imageView)
  }

  companion object {
    /**
     * Built once and reused by every load call, so each request applies the same grayscale
     * transform.
     */
    private val OPTIONS = RequestOptions().transform(GrayscaleTransformation())
  }

}
