package app.eventloop

/**
 * A task that an [EventLoop] keeps in its queue and runs on its own thread.
 */
abstract class EventTask<in T> : Runnable
