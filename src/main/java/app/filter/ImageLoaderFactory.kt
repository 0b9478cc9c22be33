/*
 * Picks the loader for the base factory: GrayscaleImageLoader when grayscale is true, otherwise
 * DefaultImageLoader.
 */
package app.filter

import android.content.Context
import loader.DefaultImageLoader
import loader.ImageLoader
import loaderfactory.BaseImageLoaderFactory

/**
 * The base factory gets the application context.
 */
class ImageLoaderFactory(context: Context, private val grayscale: Boolean): BaseImageLoaderFactory(context.applicationContext) {

  override fun createLoader(): ImageLoader {
    return if(grayscale) GrayscaleImageLoader() else DefaultImageLoader()
  }

}
