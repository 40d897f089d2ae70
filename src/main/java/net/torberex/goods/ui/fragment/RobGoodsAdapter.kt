/*
 * Binds each Goods to one row: image, title, spec name, a two-part price line and remaining stock.
 * The caller supplies the row layout, which must contain every view id used here.
 */
package net.torberex.goods.ui.fragment

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.torberex.common.ext.loadUrl
import net.torberex.goods.R
import net.torberex.goods.bean.Goods

class RobGoodsAdapter(layoutId: Int) : BaseQuickAdapter<Goods, BaseViewHolder>(
    layoutId
) {
    /**
     * This suppresses the lint warning for the concatenated stock text below.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Goods) {
        helper.itemView.findViewById<ImageView>(R.id.mImg).loadUrl(item.img)
        helper.itemView.findViewById<TextView>(R.id.mNameTxt).text = item.title
        helper.itemView.findViewById<TextView>(R.id.mInfoTxt).text = item.specName
        // For example, robMoney 9.9 and money 19.9 give "¥9.9  ¥19.9", with the second part grey
        // and struck through. The colour literals exceed Int range, so they are Long and need
        // toInt().
        helper.itemView.findViewById<TextView>(R.id.mPriceTxt).text = SpanUtils()
            .append("¥${item.robMoney}  ").setForegroundColor(0xFFE92436.toInt())
            .append("¥${item.money}").setForegroundColor(0xFF808080.toInt()).setStrikethrough()
            .create()
        // The stock count appears inside a fixed label that is not loaded from resources.
        helper.itemView.findViewById<TextView>(R.id.mStoreTxt).text = "剩余：${item.stock}件"
    }
}
