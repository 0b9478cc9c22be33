package app.random

import app.random.local.ThreadLocalRandomSource
import java.io.Serializable

/**
 * Source of random int values.
 */
abstract class RandomSource {
    /**
     * Returns a random integer number.
     */
    public abstract fun nextInt(): Int

    public companion object Default : RandomSource(), Serializable {

        /**
         * Every call is delegated to one source, resolved when the companion object is
         * initialised.
         */
        override fun nextInt(): Int =
            platformDefault.nextInt()

        private val platformDefault: RandomSource = ThreadLocalRandomSource()

    }
}
