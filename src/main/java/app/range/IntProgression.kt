/*
 * Works out last once, so the iterator and isEmpty both compare against it.
 */
package app.range

/**
 * Ints from [start] by [step]; [last] is the last value actually reached, so that
 * IntProgressionIterator stops on it exactly (1 to 8 by 3 ends at 7).
 */
open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    val first: Int = start

    val last: Int = when {
        // Subtracts the gap between endInclusive and the nearest lower value that has start's
        // remainder modulo step.
        step > 0 && start < endInclusive ->
            endInclusive - Math.floorMod(Math.floorMod(endInclusive, step) - Math.floorMod(start, step), step)
        // From 8 down to 1 by -3: 1 + floorMod(2 - 1, 3) = 2, which gives 8, 5, 2.
        step < 0 && start > endInclusive ->
            endInclusive + Math.floorMod(Math.floorMod(start, -step) - Math.floorMod(endInclusive, -step), -step)
        else -> endInclusive
    }

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
}
