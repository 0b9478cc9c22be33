/*
 * Describes a file-system entry by path, name, size, child count and modification time, and gives
 * entries a natural order in which directories come before files.
 */
package app.model

import java.util.Locale

class FileItemDir(
		val path: String,
		val name: String,
		var isDirectory: Boolean,
		var childCount: Int,
		var size: Long,
		var modified: Long
) : Comparable<FileItemDir> {
	override fun compareTo(other: FileItemDir): Int {
		return if (isDirectory && !other.isDirectory) { // directories are always at top
			-1
		} else if (!isDirectory && other.isDirectory) {
			1
		} else {
			// Directories compare by lower-cased name and files by lower-cased extension. For
			// example, "a.PNG" against "b.jpg" compares "png" with "jpg", so b.jpg sorts first. A
			// file with no dot gets an empty key, which sorts ahead of any extension. Two files
			// with the same extension compare as equal, whatever their names.
			val lhs = (if (isDirectory) {
				name
			} else {
				path.substringAfterLast('.', "")
			}).lowercase(Locale.getDefault())
			val rhs = (if (other.isDirectory) {
				other.name
			} else {
				other.path.substringAfterLast('.', "")
			}).lowercase(Locale.getDefault())
			lhs.compareTo(rhs)
		}
	}

	override fun toString(): String {
		return "FileItemDir(name=$name, path=$path, size=$size, isDirectory=$isDirectory, children=$childCount, modified=$modified)"
	}
}
