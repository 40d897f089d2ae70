/*
 * Shows a paged list of orders fetched from OrderApi.getTuikuanList, each row carrying a summary
 * and a nested list of its goods. The page field is shared by the first load, pull-to-refresh and
 * the adapter's load-more callback: each one sets it and then calls getData. The request callbacks
 * read page again to decide whether to replace or append rows, and whether to stop load-more. On
 * failure, page is stepped back, and onFinish clears the refresh indicator.
 */
package net.torberex.order.ui.shouhou

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_order_list.*
import kotlinx.android.synthetic.main.item_order_tuikuan_list.view.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.setImageUrl
import net.torberex.common.ui.BaseFragment
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.order.R
import net.torberex.order.api.OrderApi
import net.torberex.order.api.resp.OrdeTuikuanListData
import net.torberex.order.bean.OrderGoods
import net.torberex.order.bean.OrderTuikuan
import net.torberex.order.event.OrderBus

import org.jetbrains.anko.dip

class OrderTuikuanFragment : BaseFragment() {

    /**
     * 1-based page of the most recent request. It is reset to 1 by refresh and first load,
     * incremented by load-more and decremented when a later page fails.
     */
    private var page = 1


    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    override fun onDetach() {
        super.onDetach()
        OrderBus.unregister(this)
    }


    override fun initView() {


        mList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        mList.addItemDecoration(
                DividerItemDecoration(
                        requireContext(),
                        requireActivity().dip(12),
                        true, 0xFFEFEFEF.toInt(), true, true, false
                )
        )
        // Reading adapter here creates the lazy instance before the load-more listener below is
        // attached to it.
        mList.adapter = adapter



        mRefreshView.addOnPullListener(object : SimpleOnPullListener() {

            override fun onRefreshing(refreshView: CoolRefreshView?) {
                // Restarting at 1 makes onSucc call setNewData, so the refreshed page replaces the
                // old rows instead of being appended.
                page = 1
                getData()
            }

        })

        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Page is advanced before the request, so onFail must undo it for a footer retry
                // to ask for the same page again.
                page++
                getData()
            }
        }, mList)

    }

    override fun onFirstLoad() {
        page = 1
        getData()
    }

    override fun onNextLoad() {
        super.onNextLoad()
        // The synthetic view can be null when the fragment's view does not exist, so the refresh
        // indicator is only shown when it does.
        if (mRefreshView != null) {
            mRefreshView.isRefreshing = true
        }
    }

    private fun getData() {
        OrderApi
                .getTuikuanList(page)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<OrdeTuikuanListData>(requireContext(), getLoading(), page == 1) {
                    override fun onSucc(t: OrdeTuikuanListData) {

                        if (page == 1) {
                            adapter.setNewData(t.list)
                        } else {
                            adapter.addData(t.list)
                        }
                        // Total is compared as a page count: with total 3, pages 1 and 2 call
                        // loadMoreComplete, and page 3 calls loadMoreEnd, which stops further
                        // load-more requests.
                        if (page == t.total) {//没有数据了
                            adapter.loadMoreEnd()
                        } else {
                            adapter.loadMoreComplete()
                        }
                    }

                    override fun onFail(e: ApiException) {
                        // A failed later page keeps the rows already loaded and lets the footer
                        // offer a retry of the same page; a failed first page empties the list
                        // instead.
                        if (page > 1) {
                            page--
                            adapter.loadMoreFail()
                        } else {
                            adapter.data.clear()
                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun onFinish() {
                        // Runs after the request ends, clearing the indicator set by a pull or by
                        // onNextLoad.
                        mRefreshView.isRefreshing = false
                    }

                })
    }

    /**
     * Lazily built adapter whose rows use item_order_tuikuan_list; convert fills the header, the
     * price summary, the nested goods list and the status.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<OrderTuikuan, BaseViewHolder>(
                R.layout.item_order_tuikuan_list
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: OrderTuikuan) {

                helper.itemView.mOrderId.text = "订单编号：${item.orderId}"
                helper.itemView.mTimeTxt.text = item.orderTime

                // Builds one styled line, e.g. "共3件商品   总计: ¥99": the count and label are grey,
                // and the amount is red and larger, with sizes in dp.
                helper.itemView.mOrderPriceTxt.text =
                        SpanUtils()
                                .append("共${item.count}件商品   ")
                                .setFontSize(12, true)
                                .setForegroundColor(0xFF4D4D4D.toInt())
                                .append("总计: ").setFontSize(15, true).setForegroundColor(0xFF4D4D4D.toInt())
                                .append("¥${item.totalMoney}").setFontSize(15, true).setForegroundColor(0xFFDE0000.toInt())
                                .create()


                // Recycled rows keep their decorations, so the divider is added only when none
                // exists; otherwise each rebind would stack another one.
                helper.itemView.mGoodsList.layoutManager =
                        LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                if (helper.itemView.mGoodsList.itemDecorationCount == 0) helper.itemView.mGoodsList.addItemDecoration(
                        DividerItemDecoration(
                                requireContext(),
                                requireActivity().dip(1),
                                true, 0xFFDCDCDC.toInt(), false, true, false
                        )
                )


                // A new inner adapter is created on every bind, backed directly by this order's
                // goods list.
                helper.itemView.mGoodsList.adapter = object : BaseQuickAdapter<OrderGoods, BaseViewHolder>(R.layout.item_order_list_goods,item.goods) {
                    @SuppressLint("SetTextI18n")
                    override fun convert(helper: BaseViewHolder, goods: OrderGoods) {

                        helper.setImageUrl(R.id.mImg,goods.img)
                        helper.setText(R.id.mName, goods.name)
                        helper.setText(R.id.mSpecTxt, "规格:${goods.spec}")
                        helper.setText(R.id.mCountTxt, "x${goods.count}")
                        helper.setText(R.id.mPriceTxt, SpanUtils().append("¥").setFontSize(10, true)
                                .append(goods.price).setFontSize(15, true).create())

                        // Passing false to setGone hides the button with GONE, so these goods rows
                        // never show it.
                        helper.setGone(R.id.mTuihuoBtn, false)
                    }

                }


                helper.itemView.mOrderStatus.text = item.statusStr
            }
        }
    }
}
