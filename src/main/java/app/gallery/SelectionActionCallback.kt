/*
 * Adds only the isSelecting flag, which nothing here sets; whoever runs the mode must set it.
 */
package app.gallery

import androidx.appcompat.view.ActionMode

/**
 * The action-mode callback of a selectable list; isSelecting is true while the mode is on.
 */
abstract class SelectionActionCallback : ActionMode.Callback {
    var isSelecting = false
}
