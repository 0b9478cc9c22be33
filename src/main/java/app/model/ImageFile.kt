/*
 * Holds one image's id, title, path, time and size, with equality and hashing over all five
 * fields.
 */
package app.model

class ImageFile(
        val id: Int,
        val title: String,
        val path: String,
        val time: Int,
        val size: Int,
) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is ImageFile) return false

		if (id != other.id) return false
		if (title != other.title) return false
		if (path != other.path) return false
		if (time != other.time) return false
		if (size != other.size) return false

		return true
	}

	override fun hashCode(): Int {
		// Folds each field in with the factor 31, over the same fields that equals compares, so
		// equal images always hash equally.
		var result = id
		result = 31 * result + title.hashCode()
		result = 31 * result + path.hashCode()
		result = 31 * result + time
		result = 31 * result + size
		return result
	}

	override fun toString(): String {
		return "ImageFile(id=$id, title=$title, path=$path, time=$time, size=$size)"
	}
}
