/*
 * Insets grid items so that neighbouring columns sit mSpacing apart with no inset at the outer
 * edges, and every row after the first gets mSpacing above it. The column comes from the adapter
 * position modulo the span count.
 */
package app.storage2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val mSpanCount: Int,
    private val mSpacing: Int,
    mIncludeEdge: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        val position: Int = parent.getChildViewHolder(view)?.adapterPosition ?: -1 // item position
        val column = position % mSpanCount // item column
        // With 3 columns and 30px spacing, the left/right insets are 0/20, 10/10 and 20/0, so each
        // gap between columns is 20+10 = 30.
        outRect.left =
            column * mSpacing / mSpanCount // column * ((1f / spanCount) * spacing)
        outRect.right =
            mSpacing - (column + 1) * mSpacing / mSpanCount // spacing - (column + 1) * ((1f / spanCount) * spacing)
        if (position >= mSpanCount) {
            outRect.top = mSpacing // item top
        }
    }
}
