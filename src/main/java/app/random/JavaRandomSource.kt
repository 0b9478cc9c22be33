/*
 * Adapts the Random supplied by a subclass into a RandomSource.
 */
package app.random

import java.util.Random

abstract class JavaRandomSource: RandomSource() {
    abstract val random: Random
    override fun nextInt(): Int = random.nextInt()
}
