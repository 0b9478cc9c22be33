/*
 * Reducer that keeps only media items whose paths exist on disk and stores them as
 * mediaItemsAsync.
 */
package app.filter

import app.model.MediaItem
import app.state.Async
import app.state.ViewState
import java.io.File

class ExistingFileFilter(private val files: List<MediaItem>) : (ViewState) -> ViewState {
    override operator fun invoke(
        // current state
        state: ViewState
    ): ViewState {
        val existingFiles = files.filter { File(it.path).exists() }
        return state.copy(mediaItemsAsync = Async(existingFiles))
    }
}
