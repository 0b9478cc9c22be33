/*
 * Represents a media entry by its MediaStore id, name and path, builds its content URI lazily and
 * can be passed through a Parcel. Equality and hashing rest only on the path, ignoring case. The
 * parcel constructor reads the fields in the order writeToParcel writes them: id, name, then path.
 */
package app.model

import android.content.ContentUris
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import app.storage.isVideo

class MediaItem(
        val id: Long,
        val name: String,
        val path: String
) : Parcelable {
    private var uri: Uri? = null
    fun getUri(): Uri {
        // The URI is built on the first call from the video or the images collection, chosen by
        // isVideo, with the id appended. It is then cached in uri, so later calls reuse it.
        val contentUri: Uri = this.uri ?: run {
            val uri = ContentUris.withAppendedId(when (isVideo) {
                true -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }, id)
            this.uri = uri
            uri
        }
        return contentUri
    }

    /**
     * Equality uses only the path, ignoring case. id, name and the cached uri are not compared, so
     * the hash code is that of the lower-case path.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MediaItem

        return path.equals(other.path, true)
    }

    override fun hashCode(): Int {
        return path.lowercase().hashCode()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaItem> {
            override fun createFromParcel(parcel: Parcel): MediaItem {
                return MediaItem(parcel)
            }

            override fun newArray(size: Int): Array<MediaItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeLong(id)
            writeString(name)
            writeString(path)
        }
    }
}
