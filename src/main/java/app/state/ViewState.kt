package app.state

import app.model.Album
import app.model.MediaItem

/**
 * What the picker shows: the albums, and the photos of the open album in [mediaItemsAsync]
 * (null while the albums are shown).
 */
data class ViewState(
    val mediaItemsAsync: Async<List<MediaItem>>? = null,
    val completed: Async<Unit>? = null,
    val mediaItems: List<MediaItem> = emptyList(),
    val hasPermission: Async<Boolean>? = null,
    val isLoading: Boolean = false,
    val albums: List<Album> = emptyList(),
    val error: Async<Throwable>? = null
)
