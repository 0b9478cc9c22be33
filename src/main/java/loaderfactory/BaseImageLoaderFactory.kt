/*
 * Base for factories that build an ImageLoader, keeping a context for subclasses.
 */
package loaderfactory

import android.content.Context
import loader.ImageLoader

abstract class BaseImageLoaderFactory(val context: Context) {
    abstract fun createLoader(): ImageLoader
}
