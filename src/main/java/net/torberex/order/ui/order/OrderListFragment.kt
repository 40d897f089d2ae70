/*
 * Shows one paged order list for a single order type, loading pages from OrderApi and handing each
 * Order to OrderAdapter. The type comes from the arguments set by instance. page is the only
 * paging state, and getData reads it to decide between replacing and appending rows.
 * Pull-to-refresh resets page to 1 and the adapter's load-more footer advances it. Row action
 * buttons open a confirmation dialog that calls one order API. OrderBus events, returns from
 * screens started with request code 999, and most successful actions mark the refresh view as
 * refreshing.
 */
package net.torberex.order.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import kotlinx.android.synthetic.main.fragment_order_list.*
import net.torberex.common.AppConst
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.getLoading
import net.torberex.common.ui.BaseFragment
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.order.R
import net.torberex.order.api.OrderApi
import net.torberex.order.api.resp.OrdeListData
import net.torberex.order.event.OrderBus
import net.torberex.order.ui.BottomSingleBuilder
import net.torberex.order.ui.comment.CommentSubmitActivity
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class OrderListFragment : BaseFragment() {

    companion object {

        /**
         * Stores type in the arguments Bundle, which initView reads back with arguments!!, so that
         * read requires the fragment to have arguments.
         */
        fun instance(type: Int): OrderListFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            val fragment = OrderListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays -1 until initView reads the argument; -1 is also the value read when the bundle has no
     * "type" key.
     */
    private var orderType: Int = -1
    /**
     * 1-based number of the page being requested. Refreshes and onFirstLoad reset it to 1, load
     * more increases it, and a failed later page steps it back.
     */
    private var page: Int = 1

    override fun getLayoutId(): Int = R.layout.fragment_order_list

    override fun onResumeView() {
        // The callback marks the list as refreshing on an OrderBus event only while the fragment
        // is showing. onDetach calls OrderBus.unregister with this same fragment.
        OrderBus.subscribeToOrderListFragent(this) {
            if (isShowing) {
                mRefreshView.isRefreshing = true
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        OrderBus.unregister(this)
    }


    /**
     * The adapter is lazy, so it is built on first use in initView with this fragment passed in.
     */
    private val adapter by lazy { OrderAdapter(this) }


    override fun initView() {
        orderType = arguments!!.getInt("type", -1)

        val mList = view!!.findViewById<RecyclerView>(R.id.mList)
        mList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Adds a 12dp light-gray gap between order cards.
        mList.addItemDecoration(DividerItemDecoration(requireContext(), dip(12), true, 0xffefefef.toInt(), true, true, false))
        mList.adapter = adapter
        // A pull resets to page 1 so getData replaces the data instead of appending to it.
        mRefreshView.addOnPullListener(object : SimpleOnPullListener() {
            override fun onRefreshing(refreshView: CoolRefreshView?) {
                page = 1
                getData()
            }
        })

        // Load more advances page before the request; getData's onFail steps it back if the
        // request fails.
        adapter.setOnLoadMoreListener({
            page += 1
            getData()
        }, mList)

        // item and orderId are read when the button is tapped, and the dialogs below act on that
        // captured orderId.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item = this.adapter.getItem(position)!!
            val orderId = item.id
            when (view.id) {
                R.id.mOrderPayBtn -> {
                    val builder = BottomSingleBuilder(requireContext())
                    builder.setTitle("支付方式")
                    // The callback value 0 maps to PAY_TYPE_ALIPAY and 1 to PAY_TYPE_WX, matching
                    // the order of the two addItem calls below; any other value starts nothing.
                    // OrderPayActivity gets both the orderId shown in the row header and the
                    // numeric id.
                    builder.setOnOkClickListener {
                        when (it) {
                            0 -> startActivity<OrderPayActivity>("orderId" to this.adapter.getItem(position)!!.orderId, "payType" to AppConst.PAY_TYPE_ALIPAY, "id" to orderId)
                            1 -> startActivity<OrderPayActivity>("orderId" to this.adapter.getItem(position)!!.orderId, "payType" to AppConst.PAY_TYPE_WX, "id" to orderId)
                        }
                    }
                    builder.addItem("支付宝", false, R.drawable.ic_order_confirm_paytype_alipay)
                    builder.addItem("微信", false, R.drawable.ic_order_confirm_paytype_wx)
                    builder.build().show()
                }
                R.id.mOrderCommentBtn -> {
                    // Comment submission receives the order's whole goods list. A RESULT_OK return
                    // with code 999 triggers the refresh in onActivityResult.
                    startActivityForResult<CommentSubmitActivity>(999, "goods" to this.adapter.getItem(position)!!.goods, "orderId" to this.adapter.getItem(position)!!.id)
                }

                // In the four confirm cases, each lambda ignores the Int it is passed and uses the
                // orderId captured above.
                R.id.mOrderRevBtn -> showOrderTip("是否确认收货") {
                    makeSureRevice(orderId)
                }

                R.id.mOrderCancelBtn -> showOrderTip("是否取消订单") {
                    cancelOrder(orderId)
                }

                R.id.mOrderDelBtn -> showOrderTip("是否删除订单") {
                    delOrder(orderId)
                }

                R.id.mOrderPayBackBtn -> showOrderTip("是否申请退货") {
                    payBack(orderId)
                }
            }
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            startActivityForResult<OrderDetailActivity>(999, "id" to this.adapter.getItem(position)!!.id)
        }

        OrderBus.subscribeToOrderListFragent(this) {
            if (isShowing) {
                mRefreshView.isRefreshing = true
            }
        }
    }

    // The confirm callback receives this fragment's id
    private fun showOrderTip(msg: String, method: (Int) -> Unit) {
        // The cancel action only dismisses the dialog. The confirm action dismisses it and then
        // runs method.
        QMUIDialog
                .MessageDialogBuilder(activity)
                .setMessage(msg)
                .addAction("取消") { dialog, _ -> dialog.dismiss() }
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                    dialog.dismiss()
                    method(id)
                }
                .create(R.style.QMUI_Dialog).show()
    }

    private fun delOrder(orderId: Int) {
        OrderApi
                .delOrder(orderId)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<String>(requireContext(), getLoading()) {
                    override fun onSucc(t: String) {
                        // The response arrives as a raw string and is parsed into ApiResult.
                        // resp.msg is shown whether or not isOk is set.
                        val resp = JsonUtil.fromJson(t, ApiResult::class.java)
                        if (resp.isOk) {
                            // On success the row is removed locally rather than reloaded, so rows
                            // appended by load more stay in place; indexOfFirst finds the row with
                            // the matching id.
                            adapter.remove(adapter.data.indexOfFirst { it.id == orderId })
                        }
                        showTip(resp.msg)
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }
                })
    }

    private fun payBack(orderId: Int) {
        OrderApi
                .payBack(orderId)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<String>(requireContext(), getLoading()) {
                    override fun onSucc(t: String) {
                        val resp = JsonUtil.fromJson(t, ApiResult::class.java)
                        // On success the list is marked refreshing instead of removing a row,
                        // since the order stays but its status changes.
                        if (resp.isOk) {
                            mRefreshView.isRefreshing = true
                        }
                        showTip(resp.msg)
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }
                })
    }

    private fun cancelOrder(orderId: Int) {
        OrderApi
                .cancelOrder(orderId)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<String>(requireContext(), getLoading()) {
                    override fun onSucc(t: String) {
                        val resp = JsonUtil.fromJson(t, ApiResult::class.java)
                        if (resp.isOk) {
                            mRefreshView.isRefreshing = true
                        }
                        showTip(resp.msg)
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }
                })
    }

    private fun makeSureRevice(orderId: Int) {
        OrderApi
                .sureRecive(orderId)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<String>(requireContext(), getLoading()) {
                    override fun onSucc(t: String) {
                        val resp = JsonUtil.fromJson(t, ApiResult::class.java)
                        if (resp.isOk) {
                            mRefreshView.isRefreshing = true
                        }
                        showTip(resp.msg)
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }
                })
    }

    override fun onFirstLoad() {
        // The first load requests page 1 directly, without going through the refresh view.
        page = 1
        getData()
    }

    override fun onNextLoad() {
        super.onNextLoad()
        // Checks that the fragment's view exists before going through the synthetic mRefreshView.
        if (view?.findViewById<CoolRefreshView>(R.id.mRefreshView) != null) {
            mRefreshView.isRefreshing = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (isVisible) {
            // Rebinds every row when the fragment returns while visible, so rows redraw from the
            // adapter's current data.
            adapter.notifyDataSetChanged()
        }
    }

    private fun getData() {
        OrderApi
                .getOrderList(orderType, page)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<OrdeListData>(requireContext(), getLoading(), page == 1) {
                    override fun onSucc(t: OrdeListData) {
                        if (page == 1) {
                            adapter.setNewData(t.orders)
                        } else {
                            adapter.addData(t.orders)
                        }
                        // total is compared with the page number, so it acts as a page count. With
                        // total 3, pages 1 and 2 call loadMoreComplete, and page 3 calls
                        // loadMoreEnd, which stops the footer.
                        if (page == t.total) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.loadMoreComplete()
                        }
                    }

                    override fun onFail(e: ApiException) {
                        // A failed later page keeps the rows already loaded and lets the footer
                        // retry the same page. A failed first page empties the list, so no stale
                        // orders remain.
                        if (page > 1) {
                            // For example, a failed request for page 3 sets page back to 2, so the
                            // footer's retry increments it to 3 again.
                            page -= 1
                            adapter.loadMoreFail()
                        } else {
                            adapter.data.clear()
                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun onFinish() {
                        // Clears the refreshing state set by pulls and by the other places that
                        // mark the list refreshing.
                        mRefreshView.isRefreshing = false
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999 is the request code used for OrderDetailActivity (from both adapters) and for
        // CommentSubmitActivity. Only a RESULT_OK return marks the list for refresh.
        if (resultCode == Activity.RESULT_OK && requestCode == 999) {
            mRefreshView.isRefreshing = true
        }
    }

}
