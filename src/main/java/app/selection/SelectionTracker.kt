/*
 * The defaults make onAction do nothing and make clearSelection a full reload through loadImages,
 * so implementers need to provide only loadImages.
 */
package app.selection

import androidx.appcompat.view.ActionMode

/**
 * The screen behind a selectable list: it loads the items, hears when a selection starts, and
 * reloads when the selection is cleared.
 */
interface SelectionTracker {
    fun loadImages()

    fun onAction(mode: ActionMode?, id: Any) {}

    fun clearSelection() = loadImages()
}
