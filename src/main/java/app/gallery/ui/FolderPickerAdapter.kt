/*
 * Shows a fixed list of FileItemDir entries as selectable rows and binds each one through
 * FolderItemBinder. The binder reads the adapter's dimmed folder and file drawables and its text
 * size. Selection hooks key each row by the hash code of its path. There is no tracker, the menu
 * resource is 0 and the menu hooks are empty, so SelectionAdapter's click handling does the rest.
 */
package app.gallery.ui

import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import app.model.FileItemDir
import com.bumptech.glide.Glide
import com.qualedex.photo.on.photo.R

class FolderPickerAdapter(
    activity: AppCompatActivity,
    val dirs: List<FileItemDir>,
    onAction: (Any) -> Unit
) : SelectionAdapter(activity, null, onAction) {

    val fileVectorDrawable: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_file_vector, null)

    val folderDrawable: Drawable?

    var textSize: Float

    init {
        folderDrawable = resources.getDrawable(R.drawable.ic_folder, null)
        // Both drawables get alpha 180 of 255, so their icons draw partly transparent.
        folderDrawable?.alpha = 180
        textSize = resources.getDimension(R.dimen.bigger_text)
        fileVectorDrawable?.alpha = 180
    }

    override fun getItemCount() = dirs.size

    override fun onBindViewHolder(holder: SelectionHolder, position: Int) {
        val item = dirs[position]
        // Click listeners are added with the tag flag false, and no tracker is set, so a long
        // click starts plain selection mode.
        holder.bindItem(item, true, false, FolderItemBinder(this, item))
        holder.itemView.tag = holder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        inflateItem(R.layout.folder_picker_list, parent)

    override fun onViewRecycled(holder: SelectionHolder) {
        // Skip clearing once the activity is finishing or destroyed.
        if (activity.isDestroyed || activity.isFinishing) return
        Glide.with(activity).clear(holder.itemView.findViewById<View>(R.id.iv_list_item))
    }

    /**
     * Ids and positions meet through path.hashCode(): indexOfId gives the first matching entry, or
     * -1 when none matches.
     */
    override fun indexOfId(id: Int) = dirs.indexOfFirst { it.path.hashCode() == id }

    override fun idAt(position: Int) = dirs[position].path.hashCode()

    override fun count() = dirs.size

    override fun menuResId() = 0

    override fun onMenuItemClicked(itemId: Int) {}

    override fun prepareMenu(menu: Menu) {}
}
