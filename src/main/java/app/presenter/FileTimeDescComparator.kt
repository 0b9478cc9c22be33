/*
 * Compares two images by time, passing b's time first to compareInts, the reverse of the argument
 * order.
 */
package app.presenter

import app.model.ImageFile
import app.storage.compareInts

class FileTimeDescComparator : Comparator<ImageFile> {
	override fun compare(a: ImageFile, b: ImageFile): Int =
			b.time compareInts a.time
}
