package app.gallery.ui

import android.content.res.Resources
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import app.filter.FilterClickListener
import app.gallery.SelectionActionCallback
import app.selection.SelectionTracker
import com.qualedex.photo.on.photo.R

/**
 * Adds multi-select through a support ActionMode. Subclasses map positions to Int ids with idAt
 * and indexOfId, and selection is kept by id.
 */
abstract class SelectionAdapter(
    val activity: AppCompatActivity,
    val itemCallbacks: SelectionTracker?,
    val onAction: (Any) -> Unit
) : RecyclerView.Adapter<SelectionAdapter.SelectionHolder>() {

    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode. Row binders check it to decide
     * whether to show checkboxes.
     */
    var actionMode: ActionMode? = null

    var titleView: TextView? = null

    val resources: Resources = activity.resources

    /**
     * -1 means there is no range anchor. A long click in selection mode with no anchor records its
     * position here.
     */
    var lastClickedPosition = -1

    // ActionMode.Callback implementation
    val actionCallback: SelectionActionCallback = object : SelectionActionCallback() {
        override fun onPrepareActionMode(
            mode: ActionMode,
            menu: Menu
        ): Boolean {
            prepareMenu(menu)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            onMenuItemClicked(item.itemId)
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            isSelecting = false
            // Iterate a copy because setItemSelected removes ids from selectedIds during the loop.
            val selectedCopy = LinkedHashSet(selectedIds)
            for (id in selectedCopy) {
                val position = indexOfId(id)
                // Ids with no current row (-1) are skipped here; clear() below still drops them.
                if (position != -1) setItemSelected(false, position, false)
            }
            updateTitle()
            selectedIds.clear()
            titleView?.text = ""
            actionMode = null

            lastClickedPosition = -1
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            isSelecting = true
            actionMode = mode
            // The custom title view replaces the default action mode title and shows the "selected
            // / total" text.
            titleView = activity.layoutInflater.inflate(R.layout.actionbar_title, null) as TextView
            titleView!!.layoutParams = ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            actionMode!!.customView = titleView
            titleView!!.setOnClickListener(FilterClickListener(this@SelectionAdapter, 2))
            activity.menuInflater.inflate(menuResId(), menu)
            return true
        }
    }

    /**
     * Insertion-ordered ids from idAt, so each row needs a distinct id or rows will share
     * selection state.
     */
    var selectedIds = LinkedHashSet<Int>()

    open inner class SelectionHolder(viewToHolder: View) :
        RecyclerView.ViewHolder(viewToHolder) {

        fun bindItem(
            id: Any,
            addClickListener: Boolean,
            addTag: Boolean,
            bindAction: (View, Int) -> Unit
        ): View {
            val viewToFill = itemView
            bindAction(viewToFill, adapterPosition)
            if (addClickListener) {
                viewToFill.setOnClickListener(ItemClickListener(this, id))
                viewToFill.setOnLongClickListener(ItemLongClickListener(addTag, this, id))
            } else {
                viewToFill.setOnClickListener(null)
                viewToFill.setOnLongClickListener(null)
            }
            return viewToFill
        }

        fun handleClick(id: Any) {
            // If we're in multi-choice mode, add/remove the selected item.
            if (actionCallback.isSelecting) {
                // Toggles the row at the holder's current position, not the id captured at bind
                // time.
                val pos = adapterPosition
                val currentId = idAt(pos)
                val isSelected = selectedIds.contains(currentId)
                setItemSelected(!isSelected, pos, true)
            } else { // Otherwise, do the regular action.
                onAction(id)
            }
            // Any plain click clears the range anchor.
            lastClickedPosition = -1
        }
    }

    fun inflateItem(@LayoutRes resId: Int, parent: ViewGroup): SelectionHolder {
        val inflater = activity.layoutInflater
        val layoutView = inflater.inflate(resId, parent, false)
        return SelectionHolder(layoutView)
    }

    @MenuRes
    abstract fun menuResId(): Int

    abstract fun onMenuItemClicked(itemId: Int)

    abstract fun prepareMenu(menu: Menu)

    fun finishActionMode() {
        if (actionMode != null) {
            actionMode!!.finish()
        }
    }

    fun toggleSelectAll() {
        // Selects every row when at least one is unselected. Otherwise it deselects each row; the
        // last deselection empties the set and ends the action mode.
        if (selectedIds.size < itemCount) {
            (0 until itemCount).forEach { setItemSelected(true, it, false) }
            lastClickedPosition = -1
            updateTitle()
        } else { // Remove selection of all items.
            (0 until itemCount).forEach { setItemSelected(false, it, false) }
        }
    }

    fun setItemSelected(shouldSelect: Boolean, position: Int, fromClick: Boolean) {
        // Rows without an id are ignored.
        val id = idAt(position) ?: return

        // Either select the current item or remove selection on it.
        val equals = selectedIds.contains(id)
        // Does nothing when the row is already in the requested state, so no extra notifications
        // are sent.
        if (shouldSelect && equals || !shouldSelect && !equals) return
        if (shouldSelect) {
            selectedIds.add(id)
            // Because we want to check mark for the item we're selecting on this first one.
            if (selectedIds.size == 1) {
                notifyDataSetChanged()
            }
        } else {
            // Remove selected item from the set.
            selectedIds.remove(id)
        }
        // Change this item to update the check mark and background color.
        notifyItemRangeChanged(position, 1, null)
        // Bulk callers pass false and call updateTitle themselves.
        if (fromClick) updateTitle()
        // Once the last id is removed, every row is redrawn and the action mode ends.
        if (selectedIds.isEmpty()) {
            notifyDataSetChanged()
            finishActionMode()
        }
    }

    fun updateTitle() {
        // Selecting All updates the selection count without recreating the action mode.
        val max = count()
        // Clamped to count(), so extra stored ids can never make the title read more selected than
        // total, e.g. "5 / 5" rather than "6 / 5".
        val selectedCount = selectedIds.size.coerceAtMost(max)
        val title = "$selectedCount / $max"
        // The action mode is invalidated, which reruns onPrepareActionMode, only when the text
        // really changes.
        if (titleView?.text != title) {
            titleView?.text = title
            actionMode?.invalidate()
        }
    }

    // ID to be resolved to an index by the child adapter.

    abstract fun indexOfId(id: Int): Int

    // Index to be resolved to an ID by the child adapter.

    abstract fun idAt(index: Int): Int?

    abstract fun count(): Int

    private inner class ItemClickListener(
        private val holder: SelectionHolder,
        private val id: Any
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            holder.handleClick(id)
        }
    }

    private inner class ItemLongClickListener(
        private val addTag: Boolean,
        private val holder: SelectionHolder,
        private val id: Any
    ) : View.OnLongClickListener {

        override fun onLongClick(v: View): Boolean {
            // Long click activates the mode; in selection mode it marks one end of a range or fills it.
            if (itemCallbacks != null && addTag && !actionCallback.isSelecting) {
                val action = activity.startSupportActionMode(actionCallback)
                itemCallbacks.onAction(action, id)
                holder.handleClick(id)
                return true
            } else if (!actionCallback.isSelecting) {
                activity.startSupportActionMode(actionCallback)
                // In case we clear the previous selection, re-add this item.
                holder.handleClick(id)
                return true
            } else if (lastClickedPosition != -1) {
                // from and to are the smaller and larger of the anchor and this position, e.g.
                // anchor 7 and position 3 select rows 3..7.
                val from = if (lastClickedPosition > holder.adapterPosition) {
                    holder.adapterPosition
                } else {
                    lastClickedPosition
                }
                val to = if (lastClickedPosition < holder.adapterPosition) {
                    holder.adapterPosition
                } else {
                    lastClickedPosition
                }
                // We're in selection mode and have clicked on another item, so fill this range.
                (from..to).forEach { setItemSelected(true, it, false) }
                lastClickedPosition = -1
                updateTitle()
                return true
            } else {
                // No anchor yet: record this position and consume the event, so no click follows
                // to clear it.
                lastClickedPosition = holder.adapterPosition
                return true
            }
        }
    }
}
