/*
 * Wraps every dispatched block as an EventTask and queues it; the context is ignored, so all
 * blocks run in queue order.
 */
package app.eventloop

import kotlin.coroutines.CoroutineContext

/**
 * An event loop whose thread runs the dispatched blocks from its queue, through processNextTask.
 */
abstract class BlockingEventLoop : ThreadBoundEventLoop() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        enqueue(object : EventTask<Unit>() {
            override fun run() = block.run()
        })
    }
}
