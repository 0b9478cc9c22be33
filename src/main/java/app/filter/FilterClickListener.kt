/*
 * Hands the title tap to the adapter's toggleSelectAll, which chooses between selecting all and
 * clearing; other kinds ignore the tap.
 */
package app.filter

import android.view.View
import app.gallery.ui.SelectionAdapter

/**
 * Kind 2: a tap on the selection title selects every row, or clears the selection when all are
 * selected.
 */
class FilterClickListener(private val owner: SelectionAdapter, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            2 -> owner.toggleSelectAll()
        }
    }
}
