/*
 * A FrameLayout that wraps an inflated ViewFlipper with bottom-in and bottom-out animations.
 * setData turns each item's toString() into a TextView child and starts cycling through them.
 */
package net.torberex.saltmall.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper
import kotlin.jvm.JvmOverloads
import net.torberex.saltmall.R

class NoticeFlipperView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val mFlipperView: ViewFlipper

    init {
        val noticeView = View.inflate(context, R.layout.layout_news_flipper, null)
        mFlipperView = noticeView.findViewById(R.id.mFlipperView)
        mFlipperView.setInAnimation(context, R.anim.news_bottom_in)
        mFlipperView.setOutAnimation(context, R.anim.news_bottom_out)
        addView(noticeView)
    }

    /**
     * Each item gets its own freshly inflated TextView. The displayed text depends entirely on T's
     * toString().
     */
    private fun buildNewsView(text: String): View {
        @SuppressLint("InflateParams")
        val textView = inflate(context, R.layout.textview_home_notice, null) as TextView
        textView.text = text
        return textView
    }

    /**
     * Replaces the items shown, so calling this again on a reload doesn't repeat them.
     */
    fun setData(data: List<T>) {
        mFlipperView.removeAllViews()
        for (t in data) {
            mFlipperView.addView(buildNewsView(t.toString()))
        }
        // startFlipping is called on every setData, even when the list is empty.
        mFlipperView.startFlipping()
    }

}
