/*
 * Checks an event loop's user counting, its task queue draining, and how a coroutine base class
 * records completion and cancellation. Each test builds its own loop on the test thread and drives
 * it by hand, so no queued task runs until processNextTask is called.
 */
package app.eventloop

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EventLoopTest {
    @Test
    fun countsUsers() {
        val loop = ThreadEventLoop(Thread.currentThread())
        loop.incrementUseCount(true)
        assertTrue(loop.isUnconfinedLoopActive)
        assertFalse(loop.shutdownRequested)
        loop.incrementUseCount(false)
        // Unconfined users count in the upper 32 bits and others in the lower, so one of each
        // gives 2^32 + 1 = 4294967297, and removing the unconfined one leaves 1.
        assertEquals((1L shl 32) + 1, loop.useCount)
        loop.decrementUseCount(true)
        assertFalse(loop.isUnconfinedLoopActive)
        assertTrue(loop.shutdownRequested)
        assertEquals(1L, loop.useCount)
    }

    @Test
    fun runsQueuedTasks() {
        val loop = ThreadEventLoop(Thread.currentThread())
        assertFalse(loop.processNextTask())
        val steps = mutableListOf<Int>()
        // launch only queues the body on the loop, and yield queues the rest again, so draining
        // until processNextTask returns false runs two tasks in order.
        CoroutineScope(loop).launch {
            steps += 1
            yield()
            steps += 2
        }
        assertEquals(emptyList<Int>(), steps)
        while (loop.processNextTask()) Unit
        assertEquals(listOf(1, 2), steps)
    }

    /**
     * afterResume keeps the last state handed to it, so the test can read the value a finished
     * coroutine completed with.
     */
    class Result<T> : AbstractCoroutine<T>(EmptyCoroutineContext, true, true) {
        var finalState: Any? = null
        override fun afterResume(aftState: Any?) {
            finalState = aftState
        }
    }

    @Test
    fun coroutineCompletesWithValue() {
        val coroutine = Result<Int>()
        suspend { 42 }.startCoroutine(coroutine)
        assertEquals(42, coroutine.finalState)
        assertTrue(coroutine.isCompleted)

        val waiting = Result<Int>()
        suspend { suspendCoroutine<Int> { } }.startCoroutine(waiting)
        assertTrue(waiting.isActive)
        waiting.cancel()
        // The expected message begins with the class name, Result.
        assertEquals("Result was cancelled", waiting.getCancellationException().message)
    }
}
