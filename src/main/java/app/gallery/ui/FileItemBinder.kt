/*
 * Fills one photo grid cell from an ImageFile: its title without extension, a date and time
 * string, a Glide thumbnail and a check box that reflects the adapter's selection. The cell's
 * selected state and the check box both read selectedIds. The check box is shown only while the
 * adapter has an action mode.
 */
package app.gallery.ui

import android.text.format.DateFormat
import android.view.View
import app.model.ImageFile
import app.storage.makeInvisible
import app.storage.showView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualedex.photo.on.photo.databinding.ItemPhotoGridBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FileItemBinder(val adapter: ImageGridAdapter, val item: ImageFile) : (View, Int) -> Unit {

    override operator fun invoke(view: View, pos: Int) {
        val binding = ItemPhotoGridBinding.bind(view)

        binding.root.isSelected = adapter.selectedIds.contains(item.id)

        var imageTitle = item.title
        // Only the text after the last dot is cut, so "a.b.jpg" shows as "a.b", and a title with
        // no dot is kept whole.
        if (imageTitle.contains('.')) imageTitle =
            imageTitle.substring(0, imageTitle.lastIndexOf('.'))
        binding.tvImageTitle.text = imageTitle
        val timestamp = item.time
        val c = view.context
        // item.time is taken as seconds and multiplied by 1000 to give the calendar's
        // milliseconds.
        val imageTime = Calendar.getInstance(Locale.ENGLISH).also { it.timeInMillis = timestamp * 1000L }
        val pattern = (DateFormat.getDateFormat(c) as SimpleDateFormat).toLocalizedPattern()
        // The device's short date pattern picks the field order: a leading "d" gives day first, a
        // leading "y" year first, else month first.
        val format = when {
            pattern.startsWith("d") -> "dd MMM yyyy"
            pattern.startsWith("y") -> "yyyy MMM dd"
            else -> "MMM dd yyyy"
        }
        val timeFormat = if (DateFormat.is24HourFormat(c)) "HH:mm" else "hh:mm aa"
        // For example, a day-first pattern on a 24-hour device gives the format "dd MMM yyyy,
        // HH:mm".
        binding.tvImageDate.text = DateFormat.format("$format, $timeFormat", imageTime).toString()
        // Glide is sized to the thumbnail's current width and height, which are zero if the view
        // has not been laid out yet.
        val requestOptions = RequestOptions().override(binding.ivThumbnail.width, binding.ivThumbnail.height)
        Glide.with(view.context).load(item.path).apply(requestOptions).into(binding.ivThumbnail)

        binding.cbChecked.isChecked = adapter.selectedIds.contains(item.id)
        if (adapter.actionMode != null) binding.cbChecked.showView()
        else binding.cbChecked.makeInvisible()
    }
}
