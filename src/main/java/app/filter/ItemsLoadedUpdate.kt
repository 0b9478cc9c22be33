package app.filter

import app.data.DataSource
import app.data.LocalDataSource
import app.model.MediaItem
import app.state.Async

/**
 * Update status related to loading media items
 */
class ItemsLoadedUpdate(
    private val dataSource: DataSource?,
    private val stateHolder: ViewStateHolder
) : (List<MediaItem>?) -> Unit {
    /**
     * Local sources and sources with status 2 or 3 publish the items. Any other source only marks
     * loading completed. dataSource must be non-null.
     */
    override fun invoke(
        // loaded items
        items: List<MediaItem>?
    ) {
        // Related to loading media items: local sources and sources with status 2 or 3
        val isDatastoreUpdate =
            dataSource!! is LocalDataSource || dataSource.status() in 2..3

        if (isDatastoreUpdate) {
            stateHolder.updateState {
                // A null list is published as empty, so mediaItemsAsync never wraps null.
                it.copy(mediaItemsAsync = Async(items ?: listOf()))
            }
        } else {
            stateHolder.updateState {
                it.copy(completed = Async(Unit))
            }
        }
    }
}
