/*
 * Finishes the owner's action mode, then clears any tracker's selection.
 */
package app.gallery.ui

class ClearSelectionAction(val owner: SelectionAdapter) : () -> Unit {

    override operator fun invoke() {
        owner.finishActionMode()
        owner.itemCallbacks?.clearSelection()
    }
}
