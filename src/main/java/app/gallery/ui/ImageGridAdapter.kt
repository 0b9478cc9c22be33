package app.gallery.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.Menu
import android.view.ViewGroup
import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.RecyclerView
import app.storage2.RenameDialog
import app.model.ImageFile
import app.selection.SelectionTracker
import app.storage.isNougatOrAbove
import app.storage.showToastWithDuration
import app.storage.toContentUri
import base.AppActivity
import com.qualedex.photo.on.photo.R

/**
 * Grid adapter that hosts selection lifecycle and image-specific actions.
 */
class ImageGridAdapter(
    activity: AppActivity,
    var images: ArrayList<ImageFile>,
    selectionTracker: SelectionTracker,
    actionCallback: (Any) -> Unit
) : SelectionAdapter(activity, selectionTracker, actionCallback) {

    /** Returns the number of items in the current adapter dataset. */
    override fun getItemCount(): Int {
        return images.size
    }

    /** Binds an item view for the given list position. */
    override fun onBindViewHolder(holder: SelectionHolder, position: Int) {
        val selectionHolder = holder
        val image = images[position]
        selectionHolder.bindItem(image, true, true, FileItemBinder(this, image))
        // The tag lets code holding only the item view reach its holder.
        selectionHolder.itemView.tag = selectionHolder
    }

    /** Creates a new view holder for the given view type. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectionHolder {
        return inflateItem(R.layout.item_image, parent)
    }

    /** Handles selected menu action intents. */
    override fun onMenuItemClicked(itemId: Int) {
        // Every branch below relies on at least one selected id; first() on an empty set would
        // throw.
        if (selectedIds.isEmpty()) {
            return
        }

        when (itemId) {
            R.id.act_share -> {
                val shareBuilder = ShareCompat.IntentBuilder(activity)
                for (image in selectedImages()) {
                    shareBuilder.addStream(activity.toContentUri(image.path))
                }
                // Every shared stream is labelled image/jpeg, whatever the file is.
                shareBuilder.setType("image/jpeg")
                shareBuilder.setChooserTitle("Share image\u2026")
                shareBuilder.startChooser()
            }
            R.id.act_rename -> {
                // Rename is only shown for exactly one selection, so first() is that image; the
                // assertion fails if its id is no longer in images.
                val image = findImageById(selectedIds.first())!!
                RenameDialog(activity as AppActivity, image.title, image.path, ClearSelectionAction(this))
            }
            R.id.act_open_with -> {
                val image = findImageById(selectedIds.first())!!
                val imagePath = image.path
                val mediaUri = activity.toContentUri(imagePath)
                val intent = Intent(Intent.ACTION_VIEW, mediaUri)
                intent.setDataAndType(mediaUri, "image/jpeg")
                if (isNougatOrAbove()) {
                    // From Nougat, a content URI needs an explicit read grant for the receiving
                    // app; this assignment replaces any flags set before.
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }

                // Shows a toast instead of crashing when no installed app handles the intent.
                try {
                    activity.startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    activity.showToastWithDuration("No application can open the file")
                }
            }
            R.id.act_select_all -> toggleSelectAll()
            R.id.act_delete -> {
                val selectCount = selectedIds.size
                // Throws if no selected id matches an image in the current list.
                val firstImage = selectedImages().first()
                // One item shows its quoted title; three items pass 3 twice, once to pick the
                // plural form and once as the format argument.
                val label = if (selectCount == 1) {
                    "\"${firstImage.title}\""
                } else {
                    resources.getQuantityString(R.plurals.delete_records, selectCount, selectCount)
                }
                val message = String.format(resources.getString(R.string.confirm_to_delete), label)
                ConfirmDialog(activity, message, callback = ShowAdTask(this))
            }
        }
    }

    /** Returns the index for the given id, or -1 if missing. */
    override fun indexOfId(id: Int): Int {
        // indexOfFirst yields -1 when no image has this id.
        return images.indexOfFirst { image -> image.id == id }
    }

    /** Returns the item id at the given index. */
    override fun idAt(position: Int): Int? {
        // Out-of-range positions give null instead of throwing.
        return images.getOrNull(position)?.id
    }

    /** Returns the current number of displayed items. */
    override fun count(): Int {
        return images.size
    }

    /** Shows relevant menu actions based on selection cardinality. */
    override fun prepareMenu(menu: Menu) {
        menu.findItem(R.id.act_rename).isVisible = selectedIds.size == 1
        menu.findItem(R.id.act_open_with).isVisible = selectedIds.size == 1
    }

    /** Provides contextual menu resource for selection mode actions. */
    override fun menuResId() = R.menu.menu_acts

    /** Finds an image model by its identifier. */
    private fun findImageById(id: Int): ImageFile? {
        return images.firstOrNull { image -> image.id == id }
    }

    /** Returns images that currently belong to the selected id set. */
    private fun selectedImages(): ArrayList<ImageFile> {
        // Keeps the grid order, not the order of selection; selected ids with no matching image
        // are dropped.
        return images.filterTo(ArrayList()) { image -> selectedIds.contains(image.id) }
    }

}
