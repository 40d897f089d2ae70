/*
 * Shows a paged list of return orders with pull-to-refresh and load-more. Both gestures set the
 * shared page counter and call getData. getData fetches that page and, when the response arrives,
 * either replaces the list (page 1) or appends to it. The result's total decides whether load-more
 * ends. A failure either rolls the page counter back or empties the list.
 */
package net.torberex.order.ui.shouhou

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_order_list.*
import kotlinx.android.synthetic.main.item_order_tuihuo_list.view.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.setImageUrl
import net.torberex.common.ui.BaseFragment
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.order.R
import net.torberex.order.api.OrderApi
import net.torberex.order.api.resp.OrdeTuihuoListData
import net.torberex.order.bean.OrderTuihuoGood
import net.torberex.order.event.OrderBus

import org.jetbrains.anko.support.v4.dip

class OrderTuihuoFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_order_list

    /**
     * This is a 1-based page number shared by refresh, load-more and getData. The callbacks read
     * it when the response arrives, not when the request was sent.
     */
    private var page = 1
    private val adapter by lazy {
        object : BaseQuickAdapter<OrderTuihuoGood, BaseViewHolder>(R.layout.item_order_tuihuo_list) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, goods: OrderTuihuoGood) {
                helper.itemView.mOrderId.text = "订单编号：${goods.orderCn}"
                helper.itemView.mTimeTxt.text = goods.time
                helper.setImageUrl(R.id.mImg, goods.img)
                helper.setText(R.id.mName, goods.name)
                helper.setText(R.id.mSpecTxt, "规格:${goods.spec}")
                helper.setText(R.id.mCountTxt, "x${goods.num}")
                // The price is built as one spanned string: the currency sign at 10dp and the
                // amount at 15dp.
                helper.setText(R.id.mPriceTxt, SpanUtils().append("¥").setFontSize(10, true).append(goods.money).setFontSize(15, true).create())
                helper.setGone(R.id.mTuihuoBtn, true)
                // The view with id mTuihuoBtn is reused here to show the amount actually paid, not
                // as a button label.
                helper.getView<TextView>(R.id.mTuihuoBtn).text = "实付款：￥${goods.shihfuMoney}"
                helper.setText(R.id.mTuikuanTv, "实退款：￥${goods.shituiMoney}")
                helper.setText(R.id.mStatusTv, goods.status)
            }
        }
    }

    override fun initView() {
        mList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        mList.addItemDecoration(DividerItemDecoration(requireContext(), dip(12), true, 0xffefefef.toInt(), true, true, false))
        mList.adapter = adapter
        mRefreshView.addOnPullListener(object : SimpleOnPullListener() {
            override fun onRefreshing(refreshView: CoolRefreshView?) {
                // Resetting to page 1 makes onSucc replace the list instead of appending to it.
                page = 1
                getData()
            }
        })
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The page is advanced before the request; on failure it is rolled back, so a
                // retry asks for the same page.
                page++
                getData()
            }
        }, mList)
    }

    override fun onFirstLoad() {
        // The first load always starts at page 1, so its result replaces whatever the adapter
        // holds.
        page = 1
        getData()
    }

    override fun onNextLoad() {
        super.onNextLoad()
        // This uses a safe call because the synthetic view reference is null when the fragment has
        // no view.
        mRefreshView?.run {
            setRefreshing(true)
        }
    }

    private fun getData() {
        OrderApi.getTuihuoList(page)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<OrdeTuihuoListData>(requireContext(), getLoading(), page == 1) {
                    override fun onSucc(t: OrdeTuihuoListData) {
                        // Page 1 replaces the adapter's data, and later pages add to the end of
                        // it.
                        if (page == 1) {
                            adapter.setNewData(t.goods)
                        } else {
                            adapter.addData(t.goods)
                        }
                        // total is compared as a page count. For example, with total 3, page 2
                        // calls loadMoreComplete and page 3 calls loadMoreEnd, which stops further
                        // load-more requests. If total never equals the page number, load-more is
                        // never ended.
                        if (page == t.total) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.loadMoreComplete()
                        }
                    }

                    override fun onFail(e: ApiException) {
                        if (page > 1) {
                            page--
                            adapter.loadMoreFail()
                        } else {
                            // A failed first page clears the list, so a failed refresh shows no
                            // stale items.
                            adapter.data.clear()
                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun onFinish() {
                        // The refresh indicator is stopped for every request, including load-more
                        // requests, where it was not shown.
                        mRefreshView.setRefreshing(false)
                    }
                })
    }

    override fun onDetach() {
        super.onDetach()
        // The fragment is removed from OrderBus when it detaches from its host.
        OrderBus.unregister(this)
    }
}
