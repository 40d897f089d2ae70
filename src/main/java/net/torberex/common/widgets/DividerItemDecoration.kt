/*
 * Item decoration that both reserves space around RecyclerView items and paints that space in one
 * color. before and after work out, from an item's adapter position and the adapter's item count,
 * how many pixels go ahead of and behind it. getItemOffsets reserves that space along the list's
 * axis, and onDraw fills the same rectangles beside each attached child, so the painted area lines
 * up with the reserved one.
 */
package net.torberex.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorInt
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A gap of height px in color around list items: before the first (drawTop), between items
 * (drawMiddle) and after the last (drawBottom). vertical is the list's orientation.
 */
open class DividerItemDecoration(
        context: Context,
        private val height: Int,
        private val vertical: Boolean,
        @ColorInt color: Int,
        private val drawTop: Boolean = false,
        private val drawMiddle: Boolean = true,
        private val drawBottom: Boolean = false) : RecyclerView.ItemDecoration() {

    private val paint = Paint().also { it.color = color }

    /**
     * Only position 0 gets a leading gap, and only when drawTop is set; any other position,
     * including -1, gets none.
     */
    private fun before(pos: Int) = if (pos == 0 && drawTop) height else 0

    /**
     * Example with count 3: positions 0 and 1 take the middle gap and position 2 takes the bottom
     * gap. A child with no adapter position (-1) gets nothing.
     */
    private fun after(pos: Int, count: Int) = when {
        pos < 0 -> 0
        pos < count - 1 -> if (drawMiddle) height else 0
        else -> if (drawBottom) height else 0
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        // A missing adapter counts as zero items, so any real position falls into the bottom-gap
        // branch.
        val count = parent.adapter?.itemCount ?: 0
        if (vertical) {
            // Vertical lists put the gaps above and below each item; horizontal lists put them to
            // the left and right.
            outRect.set(0, before(pos), 0, after(pos, count))
        } else {
            outRect.set(before(pos), 0, after(pos, count), 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val pos = parent.getChildAdapterPosition(child)
            val b = before(pos).toFloat()
            val a = after(pos, count).toFloat()
            if (vertical) {
                // The rectangles run across the parent's width inside its padding and sit just
                // outside the child's top and bottom edges, exactly where getItemOffsets reserved
                // the space.
                val left = parent.paddingLeft.toFloat()
                val right = (parent.width - parent.paddingRight).toFloat()
                val top = child.top.toFloat()
                val bottom = child.bottom.toFloat()
                if (b > 0) c.drawRect(left, top - b, right, top, paint)
                if (a > 0) c.drawRect(left, bottom, right, bottom + a, paint)
            } else {
                // The same is done across the axis for horizontal lists: the parent's padded
                // height, beside the child's left and right edges.
                val top = parent.paddingTop.toFloat()
                val bottom = (parent.height - parent.paddingBottom).toFloat()
                val left = child.left.toFloat()
                val right = child.right.toFloat()
                if (b > 0) c.drawRect(left - b, top, left, bottom, paint)
                if (a > 0) c.drawRect(right, top, right + a, bottom, paint)
            }
        }
    }
}
