package app.eventloop

/**
 * An [EventLoop] bound to a thread.
 */
abstract class ThreadBoundEventLoop : EventLoop() {
    /**
     * The thread this loop belongs to, supplied by subclasses.
     */
    abstract val thread: Thread
}
