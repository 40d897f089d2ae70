/*
 * Shows a payment screen for one order: it reads the order number, numeric id, pay type and origin
 * flag from the launching intent, fetches payment data from the server, and lets the user pay
 * through RxPay with Alipay or WeChat. Control runs initView, then getData, then onSucc, which
 * stores payInfo and only then wires the pay button through initBtn, so payInfo is set before any
 * click reads it. A successful payment posts an order status change and closes the screen, opening
 * order detail first unless the screen came from there. mStateView covers the page during each
 * request and acts as a retry view on failure.
 */
package net.torberex.order.ui.order

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.graphics.Color
import android.os.Bundle
import com.teldetro.sdk.rxpay.RxPay
import com.google.gson.JsonObject
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.zhouyou.http.exception.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_order_pay.*
import net.torberex.common.AppConst
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.order.R
import net.torberex.order.api.OrderApi
import net.torberex.order.api.resp.PayInfoData
import net.torberex.order.event.OrderBus
import net.torberex.provider.AppRouter

class OrderPayActivity : BaseActivity() {

    /**
     * 订单编号
     */
    private val orderId: String by lazy {
        intent.getStringExtra("orderId")
    }

    /**
     * 订单 id
     */
    val id: Int by lazy {
        // Defaults to 0 when the extra is missing; this value is only passed to
        // AppRouter.gotoOrderDetail, while server requests use orderId.
        intent.getIntExtra("id", 0)
    }


    /**
     * 支付方式 1支付宝，2微信支付
     */
    val payType: Int by lazy {
        // Any value other than AppConst.PAY_TYPE_ALIPAY shows the WeChat icon and label in
        // initView, but the click handler acts only on the two known constants, so another value
        // leaves the button doing nothing.
        intent.getIntExtra("payType", AppConst.PAY_TYPE_ALIPAY)
    }

    /**
     * 是否从订单详情过来的
     */
    val fromDetail: Boolean by lazy {
        // Picks the exit path after a successful payment: true just finishes, false opens order
        // detail for id and then finishes.
        intent.getBooleanExtra("fromDetail", false)
    }

    /**
     * 支付数据
     */
    lateinit var payInfo: PayInfoData

    override fun getLayoutId(): Int {
        return R.layout.activity_order_pay
    }

    /**
     * Fills the fixed parts of the screen from intent extras, then starts the pay-info request;
     * the pay button has no handler until that request succeeds.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mPayImg.setImageResource(
            if (payType == AppConst.PAY_TYPE_ALIPAY) R.drawable.ic_pay_alipay else R.drawable.ic_pay_wx
        )
        mPayBtn.text = if (payType == AppConst.PAY_TYPE_ALIPAY) "支付宝支付" else "微信支付"


        /**
         * 设置订单号
         */
        mOrderId.text = orderId


        /**
         * 获取支付信息
         */
        getData()


    }

    /**
     * 初始化支付
     */
    fun initBtn() {
        /**
         * 点击事件
         */
        mPayBtn.click {
            // Both branches build their own RxPay request but share the same overlay, main-thread
            // delivery, ON_DESTROY binding and result handling.
            when (payType) {
                /**
                 * 支付宝支付
                 */
                AppConst.PAY_TYPE_ALIPAY -> {
                    /**
                     * [RxPay] 使用 RxJava 调起支付(支付宝、微信支付)
                     */
                    RxPay(this).requestAlipay(payInfo.alipay!!)
                        .doOnSubscribe {
                            // The transparent background keeps the page visible behind the loading
                            // state, unlike the white background set in onFail.
                            mStateView.setBackgroundColor(Color.TRANSPARENT)
                            mStateView.show(true)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                        .subscribe({ b: Boolean ->
                            mStateView.hide()
                            // The Boolean from RxPay picks the tip text; only true goes on to the
                            // status broadcast and navigation below.
                            this@OrderPayActivity.showTip(if (b) "支付成功" else "支付失败")
                            /**
                             * 支付成功
                             */
                            if (b) {
                                // Tells listeners on OrderBus that the order status changed before
                                // this screen closes.
                                OrderBus.sendOrderStatusChange()
                                if (fromDetail) finish()
                                else {
                                    AppRouter.gotoOrderDetail(id)
                                    finish()
                                }
                            }
                        }, { throwable: Throwable ->
                            mStateView.hide()
                            // An error from the payment call ends the flow here with its message
                            // appended; the screen stays open so the user can tap again.
                            this@OrderPayActivity.showTip("支付失败 " + throwable.message)
                        })
                }

                /**
                 * 微信支付
                 */
                AppConst.PAY_TYPE_WX -> {
                    // requestWXpay takes a JSON string, so the six wxPayInfo fields are copied
                    // into a Gson JsonObject under these key names.
                    val json = JsonObject()
                    json.addProperty("nonceStr", payInfo.wxPayInfo!!.nonceStr)
                    json.addProperty("partnerId", payInfo.wxPayInfo!!.partnerId)
                    json.addProperty("packageValue", payInfo.wxPayInfo!!.packageValue)
                    json.addProperty("prepayId", payInfo.wxPayInfo!!.prepayId)
                    json.addProperty("sign", payInfo.wxPayInfo!!.sign)
                    json.addProperty("timeStamp", payInfo.wxPayInfo!!.timeStamp)

                    /**
                     * [RxPay] 使用 RxJava 调起支付(支付宝、微信支付)
                     */
                    RxPay(this).requestWXpay(json.toString())
                        .doOnSubscribe {
                            mStateView.setBackgroundColor(Color.TRANSPARENT)
                            mStateView.show(true)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                        .subscribe({ b: Boolean ->
                            mStateView.hide()
                            this@OrderPayActivity.showTip(if (b) "支付成功" else "支付失败")
                            /**
                             * 支付成功
                             */
                            if (b) {
                                // Same success path as the Alipay branch: broadcast, then finish
                                // directly or by way of order detail.
                                OrderBus.sendOrderStatusChange()
                                if (fromDetail) finish()
                                else {
                                    AppRouter.gotoOrderDetail(id)
                                    finish()
                                }
                            }
                        }, { throwable: Throwable ->
                            mStateView.hide()
                            this@OrderPayActivity.showTip("支付失败 " + throwable.message)
                        })
                }
            }

        }
    }

    /**
     * 获取支付信息
     */
    fun getData() {

        /**
         * 接口处理请求
         */
        OrderApi.getPayInfo(orderId, payType).doOnSubscribe {
            mStateView.setBackgroundColor(Color.TRANSPARENT)
            mStateView.show(true)
        }.bindToLifecycle(this).subscribe(object :
            RxSubscriber<PayInfoData>(this@OrderPayActivity, getLoading(this@OrderPayActivity)) {

            @SuppressLint("SetTextI18n")
            override fun onSucc(t: PayInfoData) {
                mStateView.hide()
                // payInfo must be assigned before initBtn, because the click lambdas read it and
                // reading an unassigned lateinit property throws.
                payInfo = t
                initBtn()

                /**
                 * 显示支付金额
                 */
                mPriceTxt.text = "付款金额: ${t.price}"
            }

            override fun onFail(e: ApiException) {
                // A white background hides the page behind the error, and the refresh action
                // reruns getData, which repeats the whole fetch and, on success, wires the button
                // again.
                mStateView.setBackgroundColor(Color.WHITE)
                mStateView.show(false, e.message, null, "点击刷新") {
                    getData()
                }
            }
        })
    }

}
