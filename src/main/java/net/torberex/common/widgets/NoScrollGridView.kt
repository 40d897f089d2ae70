package net.torberex.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

/**
 * GridView that takes the full height of its rows, for use inside scrolling lists.
 */
class NoScrollGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST with the largest size a MeasureSpec holds (MAX_VALUE shr 2) makes the grid
        // measure every row.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST))
    }
}
