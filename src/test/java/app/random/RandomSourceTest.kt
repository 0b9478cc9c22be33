/*
 * Draws 20 ints from each random source and fails, naming the source's class, if all 20 are the
 * same.
 */
package app.random

import app.random.local.ThreadLocalRandomSource
import org.junit.Assert.assertTrue
import org.junit.Test

class RandomSourceTest {
    @Test
    fun sourcesGiveVaryingInts() {
        for (source in listOf(RandomSource.Default, ThreadLocalRandomSource(), StorageRandomSource())) {
            assertTrue(source.javaClass.name, List(20) { source.nextInt() }.toSet().size > 1)
        }
    }
}
