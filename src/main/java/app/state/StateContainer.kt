/*
 * Reducers run under the container's lock, so concurrent updates apply one after another, each to
 * the latest value.
 */
package app.state

import android.os.Handler
import android.os.Looper
import app.helpers.AppConstants

/**
 * Holds a state that changes only through reducers. The observer gets every new state; with
 * [onMainThread] an update made on another thread reaches it on the main thread.
 */
class StateContainer<T>(initialState: T, private val onMainThread: Boolean) {
    @Volatile
    var value: T = initialState
        private set
    private var observer: ((T) -> Unit)? = null

    /** The observer gets the current state at once, then every update. */
    fun observe(observer: (T) -> Unit) {
        this.observer = observer
        // Delivered right away on the caller's thread, whatever onMainThread is set to.
        observer(value)
    }

    @Synchronized
    fun updateState(reducer: (T) -> T) {
        val state = reducer(value)
        value = state
        if (onMainThread && !AppConstants.isMainThread()) {
            // The posted call delivers the state captured here, not whatever value holds when the
            // post runs.
            Handler(Looper.getMainLooper()).post { observer?.invoke(state) }
        } else {
            observer?.invoke(state)
        }
    }
}
