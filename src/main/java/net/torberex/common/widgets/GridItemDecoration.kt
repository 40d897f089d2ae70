/*
 * Spacing for a RecyclerView grid that only reserves space and draws nothing; the divider drawable
 * supplies only the sizes. An item's column comes from its position modulo the GridLayoutManager's
 * span count (1 for any other manager). The left and right insets are split so that every column
 * loses the same total width while the gaps between neighbours stay equal.
 */
package net.torberex.common.widgets

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even spacing in a grid: the divider's width between columns and its height between rows (a
 * ShapeDrawable with no intrinsic size gives its shape's size). includeEdge also spaces the outer
 * edges.
 */
class GridItemDecoration(context: Context, divider: Drawable, private val includeEdge: Boolean) :
        RecyclerView.ItemDecoration() {

    /**
     * The resource must resolve to a drawable, or the !! throws.
     */
    constructor(context: Context, @DrawableRes dividerRes: Int, includeEdge: Boolean) :
            this(context, ContextCompat.getDrawable(context, dividerRes)!!, includeEdge)

    /**
     * A divider with no intrinsic size that is not a ShapeDrawable with a shape gives 0, i.e. no
     * gap.
     */
    private val hSpace = if (divider.intrinsicWidth > 0) divider.intrinsicWidth
            else ((divider as? ShapeDrawable)?.shape?.width?.toInt() ?: 0)
    private val vSpace = if (divider.intrinsicHeight > 0) divider.intrinsicHeight
            else ((divider as? ShapeDrawable)?.shape?.height?.toInt() ?: 0)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        // Children with no adapter position keep whatever offsets the Rect already has.
        if (pos < 0) return
        val span = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val col = pos % span
        if (includeEdge) {
            // Example with hSpace 30 and span 3: the columns get left/right insets of (30,10),
            // (20,20) and (10,30). Each column loses 40 px, and every inner gap totals 30 px.
            outRect.left = hSpace - col * hSpace / span
            outRect.right = (col + 1) * hSpace / span
            // With edges, only the first row gets top space, and every row gets bottom space.
            outRect.top = if (pos < span) vSpace else 0
            outRect.bottom = vSpace
        } else {
            // Without edges, the same 30 px and span 3 give insets of (0,20), (10,10) and (20,0).
            // Each column loses 20 px, each gap between columns is 30 px, and the outer sides get
            // nothing; rows after the first get vSpace on top.
            outRect.left = col * hSpace / span
            outRect.right = hSpace - (col + 1) * hSpace / span
            outRect.top = if (pos >= span) vSpace else 0
        }
    }
}
