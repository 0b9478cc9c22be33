/*
 * Pins checkPositive's contract: a positive value comes back unchanged, and zero fails with a
 * message naming the argument and its value.
 */
package util.check

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PreconditionsTest {
    @Test
    fun checkPositive() {
        assertEquals(3, Preconditions.checkPositive(3, "count"))
        val error = assertThrows(IllegalArgumentException::class.java) { Preconditions.checkPositive(0, "count") }
        assertEquals("count > 0 required but it was 0", error.message)
    }
}
