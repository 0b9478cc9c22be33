package app.filter

import app.App
import app.data.MediaSource
import app.data.Repository
import app.state.StateContainer
import app.state.ViewState

/**
 * Holds the view state and the repository taken from the app's internal components.
 */
class ViewStateHolder(val dataSource: MediaSource) {
    val repository: Repository

    /**
     * The repository is read once, at construction. App.internalComponents must already be set up.
     */
    init {
        val components = App.internalComponents

        repository = components.getRepository()
    }

    /**
     * The state starts as loading until a callback replaces it.
     */
    val state: StateContainer<ViewState> = StateContainer(initialState = ViewState(isLoading = true), true)

    /**
     * Reduce the state with reducer
     * @param reducer computes the new state from the current one
     */
    fun updateState(reducer: (ViewState) -> ViewState) {
        state.updateState { reducer(it) }
    }
}
