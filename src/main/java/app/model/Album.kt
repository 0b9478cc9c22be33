/*
 * Holds an album name, which may be null, and a mutable list of its media items.
 */
package app.model

class Album(
        var name: String?
) {
        var items: MutableList<MediaItem> = arrayListOf()
}
