/*
 * Shows one order's details: the order id comes from the intent, the detail is fetched on every
 * resume, and fetchView fills the labels, the goods list and the action buttons from the response.
 * The numeric order status decides which buttons are visible. Each action button opens a
 * confirmation dialog through showOrderTip, which then runs one of four OrderApi calls. Delete
 * closes the screen on success, while cancel, return and confirm-receipt re-fetch the detail;
 * every successful action sets RESULT_OK so the calling screen can react.
 */
package net.torberex.order.ui.order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult

import kotlinx.android.synthetic.main.activity_order_detail.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.loading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.order.R
import net.torberex.order.api.OrderApi
import net.torberex.order.api.resp.OrderDetailData
import net.torberex.order.bean.OrderGoods
import net.torberex.order.ui.BottomSingleBuilder
import net.torberex.order.ui.comment.CommentSubmitActivity
import net.torberex.provider.AppRouter

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * 订单详情页面
 */
@Route(path = "/orderCenter/detail")
class OrderDetailActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_order_detail

    /**
     * Defaults to 0 when the intent has no "id" extra; read once and reused for every request and
     * passed on to the pay and comment screens.
     */
    val id: Int by lazy { intent.getIntExtra("id", 0) }

    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * Fetching here rather than in initView reloads the detail each time the user comes back, for
     * example from the pay or comment screen, so status and buttons reflect the latest state.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    fun getData() {
        // bindToLifecycle ties the request to this activity's lifecycle, and fetchView runs only
        // on a successful response.
        OrderApi.getOrderDetail(id).bindToLifecycle(this)
            .subscribe(object : RxSubscriber<OrderDetailData>(this, loading) {
                override fun onSucc(t: OrderDetailData) {
                    fetchView(t)
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message, true)
                }
            })
    }

    /**
     * Created lazily once and reused by every fetchView call, so a re-fetch replaces the rows
     * through setNewData rather than building a new adapter.
     */
    private val goodsAdatper by lazy {
        object :
            BaseQuickAdapter<OrderGoods, BaseViewHolder>(R.layout.item_order_list_goods) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: OrderGoods) {
                helper.itemView.findViewById<ImageView>(R.id.mImg).loadUrl(item.img)
                helper.itemView.findViewById<TextView>(R.id.mName).text = item.name
                helper.itemView.findViewById<TextView>(R.id.mSpecTxt).text = "规格:${item.spec}"
                helper.itemView.findViewById<TextView>(R.id.mCountTxt).text = "x${item.count}"
                // Builds a two-size span: a 10-size "¥" followed by the price at size 15.
                helper.itemView.findViewById<TextView>(R.id.mPriceTxt).text =
                        SpanUtils().append("¥").setFontSize(10, true)
                            .append(item.price).setFontSize(15, true).create()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun fetchView(detail: OrderDetailData) {
        mStatusTxt.text = detail.order.statusStr
        mNameMobileTxt.text = "${detail.order.addressName}    ${detail.order.addressTel}"
        mAddrTxt.text = detail.order.addressStr
        mTotalPrice.text = "¥${detail.order.totalPrice}"
        mScoreTxt.text = "-¥${detail.order.score}"
        mTicketTxt.text = "-¥${detail.order.ticket}"
        mFreightTxt.text = "¥${detail.order.freight}"
        mCurPriceTxt.text = "¥${detail.order.curPrice}"
        mOrderId.text = detail.order.orderId
        mOrderTime.text = detail.order.orderTime
        mPayTime.text = detail.order.payTime
        mPayType.text = detail.order.payTypeStr
        mEmsCode.text = detail.order.ems
        // The tracking number is visible only for status 2, the same status that offers the
        // confirm-receipt button.
        mEmsCode.setVisible(detail.order.status == 2)
        // This block runs on every fetchView call; the divider decoration is added on the first
        // only.
        with(mGoodslist) {
            layoutManager = LinearLayoutManager(this@OrderDetailActivity, LinearLayoutManager.VERTICAL, false)
            if (itemDecorationCount == 0) addItemDecoration(
                DividerItemDecoration(this@OrderDetailActivity,
                    this@OrderDetailActivity.dip(1),
                    true,
                    0xFFDCDCDC.toInt(),
                    false,
                    true,
                    false)
            )
            adapter = goodsAdatper
        }
        goodsAdatper.setNewData(detail.goods)
        // Reassigned on every fetchView call, replacing the previous listener; the product id is
        // read from the adapter's current data at the clicked position.
        goodsAdatper.setOnItemClickListener { adapter, view, position ->
            AppRouter.gotoGoodsDetail(goodsAdatper.getItem(position)!!.proId)
        }
        //按钮显示原则
        mPayLeftTime.setVisible(false)
        // Every action button is hidden first, so a re-fetch after a status change does not leave
        // buttons from the old status showing.
        mOrderPayBtn.setVisible(false)
        mOrderCommentBtn.setVisible(false)
        mOrderRevBtn.setVisible(false)
        mOrderCancelBtn.setVisible(false)
        mOrderDelBtn.setVisible(false)
        mOrderPayBackBtn.setVisible(false)
        // Maps status to buttons: 0 shows pay and cancel, 1 return, 2 confirm receipt, 3 comment
        // and delete, and 4, 8 and 9 delete only. Any other value leaves every button hidden, so
        // status 3, for example, ends with exactly comment and delete visible.
        when (detail.order.status) {
            0 -> {
                mOrderPayBtn.setVisible(true)
                mOrderCancelBtn.setVisible(true)
            }
            1 -> {
                mOrderPayBackBtn.setVisible(true)
            }
            2 -> {
                mOrderRevBtn.setVisible(true)
            }
            3 -> {
                mOrderCommentBtn.setVisible(true)
                mOrderDelBtn.setVisible(true)
            }
            4 -> {
                mOrderDelBtn.setVisible(true)
            }
            8 -> {
                mOrderDelBtn.setVisible(true)
            }
            9 -> {
                mOrderDelBtn.setVisible(true)
            }
        }
        mOrderPayBtn.setOnClickListener {
            BottomSingleBuilder(this).apply {
                setTitle("支付方式")
                setOnOkClickListener {
                    // it is the index of the chosen item in the order addItem was called: 0 is the
                    // first item and sends payType 1, 1 is the second and sends payType 2.
                    when (it) {
                        0 -> {
                            startActivity<OrderPayActivity>("orderId" to detail.order.orderId, "payType" to 1,
                                "id" to id, "fromDetail" to true)
                        }
                        1 -> {
                            startActivity<OrderPayActivity>("orderId" to detail.order.orderId, "payType" to 2,
                                "id" to id, "fromDetail" to true)
                        }
                    }
                }
                // The items are added after the listener is set but before build, so their order
                // fixes the indexes handled above.
                addItem("支付宝", false, R.drawable.ic_order_confirm_paytype_alipay)
                addItem("微信", false, R.drawable.ic_order_confirm_paytype_wx)
            }.build().show()
        }
        mOrderCommentBtn.setOnClickListener {
            // The key "orderId" carries the numeric id from the intent, not the order's string
            // orderId used by the pay screen.
            startActivity<CommentSubmitActivity>("goods" to detail.goods, "orderId" to id)
        }
        mOrderRevBtn.setOnClickListener {
            showOrderTip("是否确认收货", { makeSureRevice(id) })
        }
        mOrderCancelBtn.setOnClickListener {
            showOrderTip("是否取消订单", { cancelOrder(id) })
        }
        mOrderDelBtn.setOnClickListener {
            showOrderTip("是否删除订单", { delOrder(id) })
        }
        mOrderPayBackBtn.setOnClickListener {
            showOrderTip("是否申请退货", { payBack(id) })
        }
    }

    /**
     * The confirm action dismisses the dialog and then calls method with the activity's id; "取消"
     * only dismisses, so no request is sent.
     */
    fun showOrderTip(msg: String, method: (Int) -> Unit) {
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage(msg)
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE
            ) { dialog, _ ->
                dialog.dismiss()
                // The argument is always this activity's id, whatever order the caller had in
                // mind.
                method(id)
            }
            .create(R.style.QMUI_Dialog).show()
    }

    /**
     * The response body is parsed as ApiResult and its message is shown whatever the outcome.
     */
    fun delOrder(orderId: Int) {
        OrderApi.delOrder(orderId).bindToLifecycle(this)
            .subscribe(object : RxSubscriber<String>(this, loading) {
                override fun onSucc(t: String) {
                    val result = JsonUtil.fromJson(t, ApiResult::class.java)
                    showTip(result.msg)
                    // On success the screen closes with RESULT_OK instead of re-fetching.
                    if (result.isOk) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }
            })
    }

    /**
     * Requests a return for the given id; on success the detail is re-fetched so status and
     * buttons update, and RESULT_OK is set for the caller.
     */
    fun payBack(orderId: Int) {
        OrderApi.payBack(orderId).bindToLifecycle(this)
            .subscribe(object : RxSubscriber<String>(this, loading) {
                override fun onSucc(t: String) {
                    val result = JsonUtil.fromJson(t, ApiResult::class.java)
                    if (result.isOk) {
                        getData()
                        setResult(Activity.RESULT_OK)
                    }
                    // The message is shown on both success and failure of the parsed result.
                    showTip(result.msg)
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }
            })
    }

    /**
     * Same flow as payBack: parse the body, re-fetch and set RESULT_OK on success, then show the
     * message.
     */
    fun cancelOrder(orderId: Int) {
        OrderApi.cancelOrder(orderId).bindToLifecycle(this)
            .subscribe(object : RxSubscriber<String>(this, loading) {
                override fun onSucc(t: String) {
                    val result = JsonUtil.fromJson(t, ApiResult::class.java)
                    if (result.isOk) {
                        getData()
                        setResult(Activity.RESULT_OK)
                    }
                    showTip(result.msg)
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }
            })
    }

    /**
     * Same flow as cancelOrder, using the confirm-receipt request.
     */
    fun makeSureRevice(orderId: Int) {
        OrderApi.sureRecive(orderId).bindToLifecycle(this)
            .subscribe(object : RxSubscriber<String>(this, loading) {
                override fun onSucc(t: String) {
                    val result = JsonUtil.fromJson(t, ApiResult::class.java)
                    if (result.isOk) {
                        getData()
                        setResult(Activity.RESULT_OK)
                    }
                    showTip(result.msg)
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                // A RESULT_OK from request code 999 is passed on as this activity's own result;
                // other codes change nothing.
                999 -> {
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }
}
