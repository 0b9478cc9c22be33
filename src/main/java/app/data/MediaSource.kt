/*
 * The push side of a loader: the observer gets each list the source loads, and that list may be
 * null.
 */
package app.data

import app.model.MediaItem

/** A source whose observer gets each list of items it loads. */
interface MediaSource {
    fun observe(observer: (List<MediaItem>?) -> Unit)
}
