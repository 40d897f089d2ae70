package net.torberex.goods.adapter

import android.text.TextWatcher
import android.widget.ImageButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.torberex.common.ext.click
import net.torberex.common.ext.setImageUrl
import net.torberex.common.widgets.DefaultTextWatcher
import net.torberex.goods.R
import net.torberex.goods.bean.CartGoods
import net.torberex.goods.event.GoodsBus
import net.torberex.goods.getEditText
import ren.qinc.numberbutton.NumberButton

class CartGoodsAdatper :
    BaseQuickAdapter<CartGoods, BaseViewHolder>(R.layout.item_goods_cart) {
    /**
     * Returns null rather than an empty list when nothing is selected, so callers must check for
     * null.
     */
    fun getSelectGoods(): List<CartGoods>? {
        val list = mutableListOf<CartGoods>()
        data.forEach {
            if (it.isSelect) {
                list.add(it)
            }
        }
        return if (list.isEmpty()) null else list
    }

    override fun convert(helper: BaseViewHolder, item: CartGoods) {
        helper.setImageUrl(R.id.mImg, item.img)
        helper.setText(R.id.mTitleTxt, item.title)
        helper.setText(R.id.mSpecTxt, item.specName)
        helper.setText(R.id.mPriceTxt, item.price)

        val mSelBtn = helper.getView<ImageButton>(R.id.mSelBtn)
        val mNumberBtn = helper.getView<NumberButton>(R.id.mNumberBtn)
        val mDelBtn = helper.getView<TextView>(R.id.mDelBtn)

        // Toggling one row recomputes the all-selected flag over every row, so the header checkbox
        // follows it.
        mSelBtn.click {
            item.isSelect = !item.isSelect
            val isAll = data.all { cartGoods -> cartGoods.isSelect }
            GoodsBus.sendCartAllCheckedEvent(isAll)
            // A full refresh is needed because other rows and the select-all state depend on this
            // change.
            notifyDataSetChanged()
        }

        mNumberBtn.run {
            // A recycled row still holds the watcher of the item it showed before (kept in the
            // tag); it goes before the new count is set, so an edit only reaches this row's item.
            (tag as? TextWatcher)?.let { getEditText().removeTextChangedListener(it) }
            setCurrentNumber(item.count)
            getEditText().addTextChangedListener(object : DefaultTextWatcher() {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // An empty field, while the user clears it to type a new number, keeps the
                    // count until a number is typed.
                    item.count = s.toString().toIntOrNull() ?: return
                    GoodsBus.sendUpdateCartTotalPriceEvent()
                }
            }.also { tag = it })
        }

        // layoutPosition is read at click time, so it stays correct after rows above are removed.
        mDelBtn.click { GoodsBus.sendCartRemoveEvent(helper.layoutPosition) }

        // Set last so the selected state matches the item even when the view is recycled.
        mSelBtn.isSelected = item.isSelect
    }
}
