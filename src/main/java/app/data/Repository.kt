/*
 * Turns one media-store query into both the flat photo list and the album list for the callback,
 * off the caller's thread.
 */
package app.data

import app.model.Album
import app.state.LoadParams
import app.storage.runOnBackgroundThread

class Repository(private val source: LocalDataSource) {
    /**
     * Loads the photos and their albums off the main thread. Without the read permission there is
     * nothing to list. The callback gets the result or the error.
     */
    fun load(params: LoadParams, callback: DataCallback) = runOnBackgroundThread {
        try {
            // Without the permission both lists are empty, but onSuccess still runs.
            val albums = if (params.hasPermission) source.query(null) else emptyMap()
            callback.onSuccess(
                albums.values.flatten(),
                albums.map { (name, items) -> Album(name).apply { this.items += items } }
            )
        } catch (e: Exception) {
            callback.onError(e)
        }
    }
}
