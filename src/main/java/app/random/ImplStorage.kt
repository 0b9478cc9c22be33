/*
 * Each thread's first get creates that thread's own Random.
 */
package app.random

import java.util.Random

/**
 * One java.util.Random for each thread.
 */
class ImplStorage : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
