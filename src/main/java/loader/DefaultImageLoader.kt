/*
 * Loads a media item's path into an image view through Glide, tied to that view; the callback is
 * never used.
 */
package loader

import android.widget.ImageView
import app.model.MediaItem
import com.bumptech.glide.Glide

class DefaultImageLoader : ImageLoader {
    override fun load(image: MediaItem, imageView: ImageView, callback: ImageLoadCallback?) {
        Glide.with(imageView)
            .load(image.path)
            .into(imageView)
    }
}
