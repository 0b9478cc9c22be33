/*
 * Lets the picker's adapters ask their host to load a thumbnail into a view.
 */
package app.gallery

import android.widget.ImageView
import app.model.MediaItem

interface PickerCallbacks {
    /** Shows the thumbnail of [items] (an album's cover, or one photo) in [view]. */
    fun loadThumbnails(items: List<MediaItem>, view: ImageView, type: ThumbnailType)
}
