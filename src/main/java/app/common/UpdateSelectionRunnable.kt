/*
 * Runs the grid's cleanup after a delete: the rows are removed, the selection is emptied and the
 * action mode is closed.
 */
package app.common

import app.gallery.ui.ImageGridAdapter

/**
 * Kind 2: after a delete, removes the rows at [indices] (highest first) and ends the selection.
 */
class UpdateSelectionRunnable(
    private val owner: ImageGridAdapter,
    private val indices: MutableList<Int>,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                // Highest first, because each removal moves the rows below it up by one.
                indices.forEach { owner.notifyItemRemoved(it) }
                owner.selectedIds.clear()
                owner.finishActionMode()
            }
        }
    }
}
