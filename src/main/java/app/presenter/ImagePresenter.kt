package app.presenter

import app.storage2.FileBrowserCallbacks

/**
 * Holds the view that loadImages reports to.
 */
class ImagePresenter(
	val view: FileBrowserCallbacks
)
