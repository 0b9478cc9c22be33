/*
 * Reads image rows from the media store into MediaItems grouped by album name, with the albums in
 * the order first met. query runs on the calling thread; load runs it as a background task, sets
 * status around it and passes the flattened list to the single observer.
 */
package app.data

import android.content.Context
import android.provider.MediaStore
import app.model.MediaItem
import app.storage.runOnBackgroundThread

/** The photos of the device's media store, on all external volumes. */
class LocalDataSource(private val context: Context) : DataSource, MediaSource {
    /**
     * Volatile because load writes it on a background thread while status() may be read from other
     * threads.
     */
    @Volatile
    private var status = 0
    private var observer: ((List<MediaItem>?) -> Unit)? = null

    /** 1 while loading, 2 once loaded. */
    override fun status() = status

    override fun observe(observer: (List<MediaItem>?) -> Unit) {
        this.observer = observer
    }

    /** Loads the photos of [album] off the main thread and hands them to the observer. */
    fun load(album: String?) = runOnBackgroundThread {
        status = 1
        val items = query(album).values.flatten()
        status = 2
        observer?.invoke(items)
    }

    /** The photos, newest first, grouped by album; only those of [album] when it is given. */
    fun query(album: String?): Map<String?, List<MediaItem>> {
        val columns = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
        val albums = LinkedHashMap<String?, MutableList<MediaItem>>()
        // With no album, the selection and its arguments are both null, so every image row is
        // read.
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            columns,
            album?.let { "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} = ?" },
            album?.let { arrayOf(it) },
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use {
            while (it.moveToNext()) {
                // The column indexes follow the columns array: 3 is the album name, 2 the display
                // name and 1 the file path.
                albums.getOrPut(it.getString(3)) { mutableListOf() } +=
                    MediaItem(it.getLong(0), it.getString(2), it.getString(1))
            }
        }
        return albums
    }
}
