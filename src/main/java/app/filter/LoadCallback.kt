package app.filter

import app.data.DataCallback
import app.model.Album
import app.model.MediaItem
import app.state.Async
import app.state.LoadParams
import app.state.ViewState

/**
 * Callback that stores the loaded media items and albums, or the load error,
 * in the view state of [stateHolder].
 */
class LoadCallback(
    private val stateHolder: ViewStateHolder,
    private val params: LoadParams
) : DataCallback {

    override fun onSuccess(items: List<MediaItem>, albums: List<Album>) {
        with(params) {
            stateHolder.updateState {
                // Builds a fresh ViewState rather than copying, so every field not passed here
                // takes its default value.
                ViewState(
                    mediaItems = items,
                    hasPermission = Async(hasPermission),
                    isLoading = false,
                    albums = albums
                )
            }
        }
    }

    override fun onError(error: Throwable) {
        stateHolder.updateState {
            // The whole state is replaced, dropping earlier items and albums.
            ViewState(
                error = Async(error)
            )
        }
    }
}
