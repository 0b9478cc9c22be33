/*
 * Declares the events a file-loading process reports: start, finish, an empty result, loaded
 * images and an error.
 */
package app.storage2

import app.model.ImageFile

interface FileBrowserCallbacks {
    fun onLoadStarted()
    fun onLoadFinished()
    fun onEmpty()
    fun onFilesLoaded(files: ArrayList<ImageFile>)
    fun onError()
}
