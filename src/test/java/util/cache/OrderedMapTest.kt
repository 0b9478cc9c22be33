/*
 * Tests OrderedMap and LruHashMap through one helper bounded by OrderedMap: putIfAbsent keeps the
 * first value and returns it, removeNode returns the removed value or null, a live iterator
 * follows removals, and equality depends on order while the hash does not.
 */
package util.cache

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OrderedMapTest {
    /**
     * Values are 1-based positions, so with("a", "b") gives a=1, b=2; apply returns the receiver
     * as its own type, so an LruHashMap stays one.
     */
    private fun <M : OrderedMap<String, Int>> M.with(vararg keys: String) = apply {
        keys.forEachIndexed { i, k -> putIfAbsent(k, i + 1) }
    }

    @Test
    fun keepsInsertionOrderAndFirstValue() {
        val map = LruHashMap<String, Int>().with("a", "b", "c")
        // b already holds 2, so 9 is dropped and 2 comes back.
        assertEquals(2, map.putIfAbsent("b", 9))
        assertNull(map.putIfAbsent("d", 4))
        assertEquals("[a=1, b=2, c=3, d=4]", map.toString())
        assertEquals(2, map.removeNode("b"))
        assertNull(map.removeNode("b"))
        assertFalse(map.contains("b"))
        assertEquals(3, map.size)
        assertEquals("[]", OrderedMap<String, Int>().toString())
    }

    @Test
    fun iteratorSurvivesRemovals() {
        val map = OrderedMap<String, Int>().with("a", "b", "c", "d")
        val seen = mutableListOf<String>()
        val iterator = map.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next().key
            seen += key
            // Removing the next node and the current one skips the first and keeps the walk going.
            if (key == "a") map.removeNode("b")
            if (key == "c") map.removeNode("c")
        }
        assertEquals(listOf("a", "c", "d"), seen)
        assertEquals("[a=1, d=4]", map.toString())

        // Removing the last node makes the one before it the end.
        val last = map.iterator()
        map.removeNode("d")
        assertEquals("a", last.next().key)
        assertFalse(last.hasNext())
    }

    @Test
    fun equalityFollowsOrder() {
        val ab = OrderedMap<String, Int>().with("a", "b")
        val same = LruHashMap<String, Int>().with("a", "b")
        val ba = OrderedMap<String, Int>().apply { putIfAbsent("b", 2); putIfAbsent("a", 1) }
        assertTrue(ab == same)
        assertEquals(ab.hashCode(), same.hashCode())
        assertNotEquals(ab, ba)
        // ab and ba differ only in order yet hash alike, so the hash ignores order while equals
        // does not.
        assertEquals(ab.hashCode(), ba.hashCode())
        assertNotEquals(ab, OrderedMap<String, Int>().with("a"))
    }
}
