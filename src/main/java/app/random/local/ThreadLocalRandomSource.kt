/*
 * Supplies ints from the calling thread's ThreadLocalRandom, fetched per call so each thread uses
 * its own.
 */
package app.random.local

import app.random.JavaRandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource: JavaRandomSource() {
    override val random: Random
        get() {
            return ThreadLocalRandom.current()
        }
}
