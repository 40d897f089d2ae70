/*
 * Shows a bottom popup listing the tickets passed in and lets the user claim unclaimed ones. The
 * adapter draws each ticket in one of two styles chosen by its isGet flag, and onCreate wires the
 * list plus a tap handler that calls GoodsApi.getTicket. On an ok reply the handler sets isGet in
 * the same list the adapter renders, then redraws that row. Context, lifecycle, loading indicator
 * and tip display all come from the hosting fragment.
 */
package net.torberex.goods.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.widget.FrameLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult

import kotlinx.android.synthetic.main.pop_tickets.view.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.getLoading
import net.torberex.common.ui.BaseFragment
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.goods.R
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.bean.GoodsTicket

import org.jetbrains.anko.dip

/**
 * Lint is silenced because this view is built only with a fragment and a list, not the standard
 * view constructors.
 */
@SuppressLint("ViewConstructor")
class TicketsBottomPop(
    val fragment: BaseFragment,
    val tickets: MutableList<GoodsTicket>
) : BottomPopupView(fragment.requireContext()) {

    /**
     * Built lazily on first use in onCreate; it shares the tickets list, so changes made there
     * appear once a row is notified.
     */
    val adapter: BaseQuickAdapter<GoodsTicket, BaseViewHolder> by lazy {
        object :
            BaseQuickAdapter<GoodsTicket, BaseViewHolder>(R.layout.item_pop_ticket_list_type, tickets) {
            /**
             * Runs on every bind, including rebinds after notifyItemChanged, so both branches set
             * every styled property and a recycled row never keeps the other state's look.
             */
            override fun convert(helper: BaseViewHolder, item: GoodsTicket) {
                helper.setText(R.id.mDisMoney, item.disMoney)
                helper.setText(R.id.mConMoney, "满¥${item.conMoney}使用")
                helper.setVisible(R.id.mTimeTxt, false)
                if (item.isGet) {
                    helper.itemView.findViewById<TextView>(R.id.mTypeName).text = "已领"
                    helper.itemView.findViewById<TextView>(R.id.mTypeName)
                        .setTextColor(0xffb3b3b3.toInt())
                    helper.itemView.findViewById<TextView>(R.id.mDisMoney).setTextColor(0xffffffff.toInt())
                    helper.itemView.findViewById<TextView>(R.id.mMoney).setTextColor(0xffffffff.toInt())
                } else {
                    helper.itemView.findViewById<TextView>(R.id.mTypeName).text = "领取"
                    helper.itemView.findViewById<TextView>(R.id.mTypeName)
                        .setTextColor(0xff333333.toInt())
                    helper.itemView.findViewById<TextView>(R.id.mDisMoney).setTextColor(0xffff0017.toInt())
                    helper.itemView.findViewById<TextView>(R.id.mMoney).setTextColor(0xffff0017.toInt())
                }
                helper.itemView.findViewById<FrameLayout>(R.id.mLeftRoot).setBackgroundResource(
                    if (!item.isGet) R.drawable.ic_ticket_left_bg_unused else R.drawable.ic_ticket_left_bg_used
                )

                helper.itemView.findViewById<ConstraintLayout>(R.id.mRightRoot).setBackgroundResource(
                    if (!item.isGet) R.drawable.ic_ticket_right_bg_unused else R.drawable.ic_ticket_right_bg_used
                )
                // Only mRightRoot is registered, so taps elsewhere in a row never reach the claim
                // handler.
                helper.addOnClickListener(R.id.mRightRoot)
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_tickets
    }

    override fun onCreate() {

        list.layoutManager = LinearLayoutManager(fragment.requireContext(), LinearLayoutManager.VERTICAL, false)
        list.addItemDecoration(DividerItemDecoration(context, context.dip(12), true, Color.WHITE))
        list.adapter = adapter
        adapter.setOnItemChildClickListener { _, view, position ->
            // Claim the ticket when its right part is tapped and it is not yet taken
            if (view.id == R.id.mRightRoot && !tickets[position].isGet) {
                GoodsApi.getTicket(tickets[position].id)
                    .bindToLifecycle(fragment)
                    .subscribe(object : RxSubscriber<String>(fragment.requireContext(), fragment.getLoading()) {
                        override fun onSucc(t: String) {
                            // The body is parsed here rather than by the subscriber, so a refused
                            // claim still arrives in onSucc and its msg is shown.
                            val apiResult = JsonUtil.fromJson(t, ApiResult::class.java)
                            fragment.showTip(apiResult.msg)
                            if (apiResult.isOk) {
                                // The clicked position is reused because the list is never
                                // reordered here; the redraw switches the row to the claimed
                                // style.
                                tickets[position].isGet = true
                                adapter.notifyItemChanged(position)
                            }
                        }

                        // On failure only the message is shown; isGet stays false so the ticket
                        // can be tapped again.
                        override fun onFail(e: ApiException) {
                            fragment.showTip(e.message)
                        }
                    })
            }
        }
    }
}
