/*
 * Tells loadThumbnails whether the view shows an album cover or a single photo.
 */
package app.gallery

enum class ThumbnailType {
    FOLDER,
    IMAGE
}
