/*
 * Checks that createHandler gives handlers on the given looper: one whose messages are marked
 * asynchronous and one whose messages are not.
 */
package app.render

import android.os.Looper
import android.os.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChoreographerCompatTest {
    @Test
    fun asyncHandlerPostsOnTheLooper() {
        val ran = mutableListOf<String>()
        // The second argument chooses whether messages sent through the handler are marked
        // asynchronous.
        val async = ChoreographerCompat.createHandler(Looper.getMainLooper(), true)
        val plain = ChoreographerCompat.createHandler(Looper.getMainLooper(), false)
        assertEquals(Looper.getMainLooper(), async.looper)
        val first = Message.obtain(async) { ran += "async" }
        val second = Message.obtain(plain) { ran += "plain" }
        async.sendMessage(first)
        plain.sendMessage(second)
        // An async handler marks what it sends so that sync barriers let it through.
        assertTrue(first.isAsynchronous)
        assertFalse(second.isAsynchronous)
        shadowOf(Looper.getMainLooper()).idle()
        // With no sync barrier in the queue, both messages run on idle in the order they were
        // sent.
        assertEquals(listOf("async", "plain"), ran)
    }
}
