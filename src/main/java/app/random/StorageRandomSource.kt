/*
 * Supplies ints from the Random held in its own ImplStorage, fetched per call.
 */
package app.random

import java.util.Random

class StorageRandomSource: JavaRandomSource() {
    private val implStorage = ImplStorage()

    override val random: Random
        get() {
            return implStorage.get() as Random
        }
}
