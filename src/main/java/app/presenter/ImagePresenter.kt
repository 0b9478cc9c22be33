package app.presenter

import android.content.Context
import app.storage2.FileBrowserCallbacks
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Holds the view that loadImages reports to.
 */
class ImagePresenter(
	val view: FileBrowserCallbacks
) {
	/** Loads the images off the main thread and reports them to the view on it. */
	fun loadFiles(context: Context) {
		MainScope().launch { loadImages(context) }
	}
}
