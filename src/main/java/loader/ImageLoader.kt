/*
 * Shows a media item in an image view; the callback may be null.
 */
package loader

import android.widget.ImageView
import app.model.MediaItem

interface ImageLoader {
    fun load(image: MediaItem, imageView: ImageView, callback: ImageLoadCallback?)
}
