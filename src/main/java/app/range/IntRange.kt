/*
 * Inclusive Int range with step 1 in which every empty range equals every other empty range and
 * hashes to -1.
 */
package app.range

class IntRange(start: Int, endInclusive: Int): IntProgression(start, endInclusive, 1) {

    companion object {
        public val NULL: IntRange? = null
        /** An empty range of values of type Int. */
        val EMPTY = IntRange(1, 0)
    }

    override fun equals(other: Any?): Boolean {
        return other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        // A non-empty 2..5 hashes to 31*2+5 = 67.
        return if (isEmpty()) -1 else 31 * first + last
    }

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"
}
