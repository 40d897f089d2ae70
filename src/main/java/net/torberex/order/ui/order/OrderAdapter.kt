/*
 * Binds each Order to an order-list row: header text, a styled count and total line, a nested list
 * of the order's goods, and action buttons chosen by the order's status. The action buttons are
 * registered as child-click views, so their taps reach the listener that OrderListFragment sets on
 * this adapter. Goods taps are handled here and start screens through the fragment, so results
 * with request code 999 come back to the fragment's onActivityResult. Button visibility is reset
 * before each status is applied because rows are recycled.
 */
package net.torberex.order.ui.order

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.torberex.common.ext.setImageUrl
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.order.R
import net.torberex.order.bean.Order
import net.torberex.order.bean.OrderGoods
import net.torberex.order.ui.shouhou.OrderGoodsTuikuanApplyActivity
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * The fragment supplies the context for layout managers, dividers and dip sizes, and it is the
 * caller for every activity started from a goods row.
 */
class OrderAdapter(private var fragment: OrderListFragment) : BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_order_list) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Order) {
        helper.itemView.findViewById<TextView>(R.id.mOrderId).text = "订单编号：${item.orderId}"
        helper.itemView.findViewById<TextView>(R.id.mStatusTxt).text = item.statusStr
        helper.itemView.findViewById<TextView>(R.id.mTimeTxt).text = item.orderTime
        // Colors are written as Long literals such as 0xff4d4d4d, which is above Int.MAX_VALUE,
        // and toInt keeps the same 32 bits as the negative Int an ARGB color needs. The count and
        // label are drawn in gray at sizes 12 and 15, and the amount in red at 15.
        helper.itemView.findViewById<TextView>(R.id.mOrderPriceTxt).text = SpanUtils()
                .append("共${item.count}件商品   ")
                .setFontSize(12, true)
                .setForegroundColor(0xff4d4d4d.toInt())
                .append("总计: ")
                .setFontSize(15, true)
                .setForegroundColor(0xff4d4d4d.toInt())
                .append("¥${item.totalMoney}")
                .setFontSize(15, true)
                .setForegroundColor(0xffde0000.toInt())
                .create()

        // The goods list gets a new layout manager and adapter on every bind, because recycled
        // rows carry the goods of a different order; its divider is added on the row's first bind.
        helper.itemView.findViewById<RecyclerView>(R.id.mGoodsList).layoutManager = LinearLayoutManager(fragment.requireContext(), RecyclerView.VERTICAL, false)
        helper.itemView.findViewById<RecyclerView>(R.id.mGoodsList).run {
            if (itemDecorationCount == 0) addItemDecoration(DividerItemDecoration(fragment.requireContext(), fragment.dip(1), true, 0xffdcdcdc.toInt(), false, true, false))
        }

        // The nested adapter is built on each bind over this order's goods list, so its callbacks
        // close over this item and stay tied to the order the row now shows.
        val goodsAdapter = object : BaseQuickAdapter<OrderGoods, BaseViewHolder>(R.layout.item_order_list_goods, item.goods) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, goods: OrderGoods) {
                helper.setImageUrl(R.id.mImg, goods.img)
                helper.setText(R.id.mName, goods.name)
                helper.setText(R.id.mSpecTxt, "规格:${goods.spec}")
                helper.setText(R.id.mCountTxt, "x${goods.count}")
                helper.setText(R.id.mPriceTxt,
                        SpanUtils()
                                .append("¥")
                                .setFontSize(10, true)
                                .append(goods.price)
                                .setFontSize(15, true)
                                .create())

                //申请退款
                helper.setGone(R.id.mTuihuoBtn, item.status == 2)
                // The refund button shows only when the order status is 2. A goods line with
                // tuikuanStatus 0 gets an enabled button; any other value disables it and changes
                // the label.
                helper.setText(R.id.mTuihuoBtn, if (goods.tuikuanStatus == 0) "申请退款" else "已申请退款")
                helper.getView<View>(R.id.mTuihuoBtn).isEnabled = goods.tuikuanStatus == 0
                // Routes the button's tap to the child-click listener set below, which receives
                // the goods position within this order.
                helper.addOnClickListener(R.id.mTuihuoBtn)
            }
        }
        helper.itemView.findViewById<RecyclerView>(R.id.mGoodsList).adapter = goodsAdapter

        // A tap on any goods line opens the detail of the whole order, not of that line. Request
        // code 999 makes a RESULT_OK return refresh the fragment's list.
        goodsAdapter.setOnItemClickListener { _, _, _ ->
            fragment.startActivityForResult<OrderDetailActivity>(999, "id" to item.id)
        }

        goodsAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.mTuihuoBtn) {
                // position indexes item.goods, the same list the nested adapter was built on, so
                // the tapped goods object is passed along with both order ids. This screen is
                // started without a result, so returning from it does not trigger the 999 refresh.
                fragment.startActivity<OrderGoodsTuikuanApplyActivity>("orderId" to item.id
                        , "orderCnId" to item.orderId,
                        "goods" to item.goods[position]
                )
            }
        }

        //支付剩余倒计时
        helper.setGone(R.id.mPayLeftTime, false)

        //交易操作
        helper.setGone(R.id.mOrderPayBtn, false)
        helper.setGone(R.id.mOrderCommentBtn, false)
        helper.setGone(R.id.mOrderRevBtn, false)
        helper.setGone(R.id.mOrderCancelBtn, false)
        helper.setGone(R.id.mOrderDelBtn, false)
        helper.setGone(R.id.mOrderPayBackBtn, false)
        // All six action buttons are hidden first, since a recycled row keeps the visibility of
        // the order it last showed; the when then reveals a subset. For example, status 0 shows
        // pay and cancel, 3 shows comment and delete, and 4, 8 and 9 show delete only. Any
        // unlisted status leaves the row without actions.
        when (item.status) {
        //待支付
            0 -> {
                helper.setGone(R.id.mOrderPayBtn, true)
                helper.setGone(R.id.mOrderCancelBtn, true)
            }
        //待发货
            1 -> {
                helper.setGone(R.id.mOrderPayBackBtn, true)
            }
        //待收货
            2 -> {
                helper.setGone(R.id.mOrderRevBtn, true)
            }
        //已完成
            3 -> {
                helper.setGone(R.id.mOrderCommentBtn, true)
                helper.setGone(R.id.mOrderDelBtn, true)
            }
            4 -> {
                helper.setGone(R.id.mOrderDelBtn, true)
            }
            8 -> {
                helper.setGone(R.id.mOrderDelBtn, true)
            }
            9 -> {
                helper.setGone(R.id.mOrderDelBtn, true)
            }
        }
        // All six buttons are registered, hidden ones included. A tap on any of them goes to
        // OrderListFragment's setOnItemChildClickListener, which dispatches on view id.
        helper.addOnClickListener(R.id.mOrderPayBtn)
        helper.addOnClickListener(R.id.mOrderCommentBtn)
        helper.addOnClickListener(R.id.mOrderRevBtn)
        helper.addOnClickListener(R.id.mOrderCancelBtn)
        helper.addOnClickListener(R.id.mOrderDelBtn)
        helper.addOnClickListener(R.id.mOrderPayBackBtn)

    }
}
