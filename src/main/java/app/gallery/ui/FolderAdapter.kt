/*
 * Lists albums in a RecyclerView. Each row shows thumbnails from the picker callbacks, the album
 * name and its item count. Clicking a row hands its Album to onFolderClick. The caller fills the
 * mutable folders list, and getItemCount follows its size.
 */
package app.gallery.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.PickerCallbacks
import app.gallery.ThumbnailType
import app.model.Album
import com.qualedex.photo.on.photo.R

class FolderAdapter(
    context: Context,
    callbacks: PickerCallbacks,
    val onFolderClick: (Album) -> Unit
) : PickerAdapter<FolderAdapter.FolderHolder>(context, callbacks) {

    val folders = mutableListOf<Album>()

    override fun getItemCount() = folders.size

    override fun onBindViewHolder(holder: FolderHolder, position: Int) {
        // getOrNull leaves the row unbound rather than throwing when position lies past the end of
        // folders.
        folders.getOrNull(position)?.let { folder ->
            callbacks.loadThumbnails(folder.items.toList(), holder.thumbnail, ThumbnailType.FOLDER)
            holder.nameView.text = folder.name
            holder.countView.text = folder.items.size.toString()
            // The listener is set again on every bind, so a recycled row reports the album it now
            // shows.
            holder.itemView.setOnClickListener {
                onFolderClick(folder)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderHolder {
        return FolderHolder(inflater.inflate(R.layout.ef_imagepicker_item_folder, parent, false))
    }

    class FolderHolder(view: View) : RecyclerView.ViewHolder(view) {

        val thumbnail: ImageView = view.findViewById(R.id.image)

        val nameView: TextView = view.findViewById(R.id.tv_name)

        val countView: TextView = view.findViewById(R.id.tv_number)
    }
}
