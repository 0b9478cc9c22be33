/*
 * Keeps the shown list and the ticked photos apart: items is replaced for each album while chosen
 * stays, and binding reads each tick from chosen by equality.
 */
package app.picker

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.PickerCallbacks
import app.gallery.ThumbnailType
import app.gallery.ui.PickerAdapter
import app.model.MediaItem
import com.qualedex.photo.on.photo.R

/** The photos of an album; a tap ticks or unticks one. [chosen] keeps the ticked ones in order. */
class PhotoAdapter(
    context: Context,
    callbacks: PickerCallbacks
) : PickerAdapter<PhotoAdapter.PhotoHolder>(context, callbacks) {

    /**
     * The activity replaces the whole list and then calls notifyDataSetChanged.
     */
    var items: List<MediaItem> = emptyList()

    val chosen = mutableListOf<MediaItem>()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        val item = items[position]
        callbacks.loadThumbnails(listOf(item), holder.thumbnail, ThumbnailType.IMAGE)
        // Sets the tick again on every bind, because a recycled holder still shows its previous
        // row's state.
        holder.check.isChecked = item in chosen
        holder.itemView.setOnClickListener {
            // remove returns false when the item was not ticked, and the item is then added, so
            // each tap toggles it.
            if (!chosen.remove(item)) chosen += item
            holder.check.isChecked = item in chosen
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        return PhotoHolder(inflater.inflate(R.layout.item_picker_photo, parent, false))
    }

    class PhotoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.image)

        val check: CheckBox = view.findViewById(R.id.cb_checked)
    }
}
