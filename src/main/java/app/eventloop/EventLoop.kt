@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_PARAMETER_TYPE")

package app.eventloop

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.internal.ArrayQueue

/**
 * Dispatcher that counts its users and keeps a queue of tasks to run.
 */
abstract class EventLoop : CoroutineDispatcher() {
    /**
     * Current use count of this event loop.
     */
    var useCount = 0L

    // Set once a user that is not unconfined has been counted; shutdown happens when the count drops to zero.
    var shutdownRequested = false

    fun incrementUseCount(unconfined: Boolean) {
        useCount += delta(unconfined)
        if (!unconfined) shutdownRequested = true
    }

    fun decrementUseCount(unconfined: Boolean) {
        useCount -= delta(unconfined)
        if (useCount > 0) return
        // Runs only once the count is zero and a confined user was counted at some point.
        if (shutdownRequested) shutdown()
    }

    /**
     * True while at least one unconfined user is counted.
     */
    val isUnconfinedLoopActive: Boolean
        get() = useCount >= delta(true)

    /**
     * Shuts down all the resources still used by this dispatcher.
     */
    open fun shutdown() {}

    // Queue of tasks waiting to run.
    var taskQueue: ArrayQueue<EventTask<*>>? = null

    fun enqueue(task: EventTask<*>) {
        taskQueue = (taskQueue ?: ArrayQueue()).also { it.addLast(task) }
    }

    /**
     * Process the next queued task
     */
    fun processNextTask(): Boolean {
        // Runs one task on the calling thread. False means the queue is empty or was never
        // created.
        val task = taskQueue?.removeFirstOrNull() ?: return false
        task.run()
        return true
    }

    /**
     * Unconfined users count in the upper 32 bits and others in the lower. One of each gives (1L
     * shl 32) + 1 = 4294967297.
     */
    fun delta(unconfined: Boolean) = if (unconfined) (1L shl 32) else 1L
}
