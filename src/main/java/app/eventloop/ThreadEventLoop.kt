/*
 * BlockingEventLoop subclass bound to the thread passed to its constructor.
 */
package app.eventloop

class ThreadEventLoop(
    override val thread: Thread
) : BlockingEventLoop()
