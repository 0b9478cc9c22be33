/*
 * Checks a closed integer range and its stepping iterator, including empty ranges and the end of
 * iteration.
 */
package app.range

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class IntRangeTest {
    @Test
    fun iteratesAndComparesEmptyRanges() {
        assertEquals(listOf(2, 3, 4, 5), IntRange(2, 5).toList())
        assertEquals("2..5", IntRange(2, 5).toString())
        // 67 matches 31 × 2 + 5, while every empty range hashes to -1 and equals EMPTY.
        assertEquals(67, IntRange(2, 5).hashCode())
        assertTrue(IntRange(5, 2).isEmpty())
        assertEquals(emptyList<Int>(), IntRange(5, 2).toList())
        assertEquals(IntRange.EMPTY, IntRange(5, 2))
        assertEquals(-1, IntRange(9, 0).hashCode())
        assertNotEquals(IntRange(1, 2), IntRange(1, 3))
    }

    @Test
    fun iteratorStopsOnLast() {
        val iterator = IntProgressionIterator(1, 7, 3)
        assertEquals(listOf(1, 4, 7), List(3) { iterator.nextInt() })
        assertFalse(iterator.hasNext())
        assertThrows(NoSuchElementException::class.java) { iterator.nextInt() }
        // With a positive step and a first value above the last there is nothing to yield, while a
        // step of -1 counts down.
        assertFalse(IntProgressionIterator(5, 3, 1).hasNext())
        assertEquals(listOf(5, 4, 3), IntProgressionIterator(5, 3, -1).asSequence().toList())
    }
}
