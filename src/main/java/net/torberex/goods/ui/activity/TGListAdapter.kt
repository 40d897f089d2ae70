/*
 * Binds each group-buy goods row: its image, title and spec, how many people are still needed, the
 * group size, and a price pair with the old price struck through. Each row runs its own countdown
 * to the item's end time. When the countdown expires, the row removes itself from the adapter
 * after adjusting its on-screen position for any header views.
 */
package net.torberex.goods.ui.activity

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import net.torberex.common.ext.loadUrl
import net.torberex.common.widgets.CountDownView
import net.torberex.goods.R
import net.torberex.goods.bean.TGListGoods

class TGListAdapter(layoutId: Int) : BaseQuickAdapter<TGListGoods, BaseViewHolder>(layoutId) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: TGListGoods) {
        // Rows are recycled, so the old countdown is reset before a new one starts. endTime is in
        // seconds: an endTime of 1000 becomes 1,000,000 ms, minus the current time in ms.
        helper.itemView.findViewById<CountDownView>(R.id.mCountDown).reset()
        // Drop the item from the list once its countdown runs out
        helper.itemView.findViewById<CountDownView>(R.id.mCountDown).start((item.endTime * 1000 - System.currentTimeMillis()), object : CountDownView.onCountDownFinishListener {
            override fun onFinish() {
                // layoutPosition includes header rows, so with one header the row shown at
                // position 3 is data item 2.
                val pos = helper.layoutPosition - headerLayoutCount
                remove(pos)
            }
        })
        helper.itemView.findViewById<ImageView>(R.id.mImg)
                .loadUrl(item.img)
        helper.itemView.findViewById<TextView>(R.id.mTitle)
                .setText(item.title)
        helper.itemView.findViewById<TextView>(R.id.mSpec)
                .setText(item.spec)
        helper.itemView.findViewById<QMUIRoundButton>(R.id.mLeftCount)
                .setText("还差"+item.leftCount+"人即可成团")
        helper.itemView.findViewById<TextView>(R.id.mTotalCount)
                .setText("（"+item.totalCount+"人团）")
        // One spanned text shows the current price in red, then the old price in grey with a
        // strikethrough.
        helper.itemView.findViewById<TextView>(R.id.mPrice)
                .setText(SpanUtils().append("¥${item.money}  ")
                    .setForegroundColor(0xffe92436.toInt())
                    .append("¥${item.oldMoney}")
                    .setStrikethrough()
                    .setForegroundColor(0XFF808080.toInt())
                .create())
    }
}
