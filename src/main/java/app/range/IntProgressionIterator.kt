/*
 * Iterates Ints from first toward last by step, ending once it has returned a value equal to last.
 */
package app.range

class IntProgressionIterator(first: Int, last: Int, val step: Int): IntIterator() {
    private val end = last

    private var hasNextValue: Boolean = if (step > 0) first <= last else first >= last
    private var next = if (hasNextValue) first else end

    override fun hasNext(): Boolean = hasNextValue

    override fun nextInt(): Int {
        val value = next
        // Reaching end returns it once and clears hasNextValue, so a second call then throws.
        if (value == end) {
            if (!hasNextValue) throw NoSuchElementException()
            hasNextValue = false
        }
        else {
            next += step
        }
        return value
    }
}
