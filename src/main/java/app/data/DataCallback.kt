/*
 * Receives the outcome of one load: either the photos and their albums, or the error.
 */
package app.data

import app.model.Album
import app.model.MediaItem

interface DataCallback {
    fun onSuccess(items: List<MediaItem>, albums: List<Album>)

    fun onError(error: Throwable)
}
