/*
 * Draws each top-level category as a text row whose look follows its isSelected flag. Selected
 * rows get 15sp text, a light grey background, the selected view state and a left line drawable.
 * Other rows get 12sp text on white with no drawable.
 */
package net.torberex.goods.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.torberex.goods.R
import net.torberex.goods.bean.TopCategory

class TopCategoryAdapter : BaseQuickAdapter<TopCategory, BaseViewHolder>(R.layout.item_goods_category_top) {

    override fun convert(helper: BaseViewHolder, item: TopCategory) {
        val mTopName = helper.getView<TextView>(R.id.mTopName)
        mTopName.text = item.name
        mTopName.textSize = if (item.isSelected) 15f else 12f
        mTopName.isSelected = item.isSelected
        mTopName.setBackgroundColor(if (item.isSelected) 0xfff3f3f3.toInt() else Color.WHITE)
        mTopName.setCompoundDrawablesWithIntrinsicBounds(if (item.isSelected) drawLeft else null, null, null, null)

    }

    /**
     * Created on first use, once per adapter, and the same Drawable is shared by every selected
     * row.
     */
    private val drawLeft: Drawable by lazy { mContext.resources.getDrawable(R.drawable.line_goods_category) }
}
