/*
 * Drives the order confirmation screen: it loads the confirmation details for `type`, shows the
 * address, goods, coupon and score choices, and finally creates the order and opens
 * OrderPayActivity. The detail load fills the shared fields `address`, `tickets`, `scores` and
 * `scoreStr`, and then asks the server for a price. Each coupon or score pick changes `curTicket`
 * or `curScore`, flips the `isSelect` flags on the list entries and prices the order again. The
 * coupon and score buttons get click handlers only after a successful detail load with a non-empty
 * list, so no selection can happen before that load. Submitting sends the last `curPrice` from the
 * server together with the chosen ids.
 */
package net.torberex.order.ui.order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_order_confirm.*
import kotlinx.android.synthetic.main.item_order_confirm_goods.view.*

import net.torberex.common.AppConst
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.order.R
import net.torberex.order.api.OrderApi
import net.torberex.order.api.resp.OrderConfirmDetailData
import net.torberex.order.api.resp.OrderPriceData
import net.torberex.order.bean.Address
import net.torberex.order.bean.Order
import net.torberex.order.bean.OrderConfirmPrice
import net.torberex.order.bean.OrderConfirmScore
import net.torberex.order.bean.OrderConfirmTicket
import net.torberex.order.bean.OrderGoods
import net.torberex.order.ui.BottomSingleBuilder
import net.torberex.order.ui.address.AddressListActivity

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

@Route(path = "/orderCenter/confirm")
class OrderConfirmActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_order_confirm

    /**
     * Read from the intent extra "type", with 2 when the extra is absent, and passed unchanged to
     * all three OrderApi calls.
     */
    val type: Int by lazy {
        intent.getIntExtra("type", 2)
    }

    /**
     * initList must run before the detail request, because that request's success handler calls
     * setNewData on the lateinit `goodsAdapter`.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mGoodslist.isNestedScrollingEnabled = false
        initList()
        initBtns()
        getOrderConfirmDetail()
    }

    /**
     * Stays null until the detail response carries an address or the user picks one; getOrderId
     * will not submit while it is null.
     */
    private var address: Address? = null

    private var tickets: List<OrderConfirmTicket>? = null
    private var scores: List<OrderConfirmScore>? = null
    private var scoreStr: String? = null

    internal fun getOrderConfirmDetail() {
        // The state view shows loading on subscribe. On success the fields are stored before the
        // init calls, because those calls read the fields rather than `t`.
        OrderApi.getOrderConfirmDetail(type)
            .doOnSubscribe { mStateView.show(true) }
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<OrderConfirmDetailData>(this) {
                override fun onSucc(t: OrderConfirmDetailData) {
                    address = t.address
                    tickets = t.tickets
                    scores = t.scores
                    scoreStr = t.scoreStr
                    initAddress()
                    initTickets()
                    initScore()

                    // The state view is hidden here, but updateOrderPrice shows it again on
                    // subscribe until the first price arrives.
                    goodsAdapter.setNewData(t.goods)
                    mStateView.hide()
                    updateOrderPrice()
                }

                override fun onFail(e: ApiException) {
                    // The retry action calls this same method again, so the user can retry any
                    // number of times.
                    mStateView.show(false, e.message, "", "重新获取") {
                        getOrderConfirmDetail()
                    }
                }
            })
    }


    lateinit var goodsAdapter: BaseQuickAdapter<OrderGoods, BaseViewHolder>

    private fun initList() {
        mGoodslist.isNestedScrollingEnabled = false
        mGoodslist.layoutManager = LinearLayoutManager(this)
        // Draws 1dp dividers in the colour 0xffdbdbdb between goods rows.
        mGoodslist.addItemDecoration(
            DividerItemDecoration(
                this, dip(1), true, 0xffdbdbdb.toInt(), false, true, false
            )
        )
        goodsAdapter = object :
            BaseQuickAdapter<OrderGoods, BaseViewHolder>(R.layout.item_order_confirm_goods) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: OrderGoods) {
                helper.itemView.mImg.loadUrl(item.img)
                helper.itemView.mName.text = item.name

                helper.itemView.mSpecTxt.text = "规格:" + item.spec

                helper.itemView.mCountTxt.text = "x" + item.count
                // Builds the price from two spans, so the currency sign is drawn at size 12 and
                // the amount at size 18.
                helper.itemView.mPriceTxt.text = SpanUtils()
                    .append("\u00a5").setFontSize(12, true)
                    .append(item.price).setFontSize(18, true)
                    .create()
            }
        }
        mGoodslist.adapter = goodsAdapter
    }

    private fun initBtns() {

        // 888 is the request code for picking an address
        mAddrBtn.click {
            // Request code 888 must match the check in onActivityResult. The current address id
            // goes along as "selectId" and is null when no address is set.
            startActivityForResult<AddressListActivity>(888, "isSelect" to true, "selectId" to address?.id)
        }

        mPayBtn.click {
            // Passing false means the dialog only records the payment method and does not submit.
            showPayTypeDialog(false)
        }

        mSubmitBtn.click {
            getOrderId()
        }
    }

    /**
     * The address is checked first. When no payment method is set yet, the dialog opens with
     * createOrder true, so a pick sets `payType` and calls this method again, and that call passes
     * both checks.
     */
    private fun getOrderId() {
        if (address == null) {
            showTip("请选择一个收货地址")
            return
        }
        if (payType == 0) {
            showPayTypeDialog(true)
            return
        }
        // A missing coupon or score is sent as 0, and a missing price as an empty string. The
        // total comes from the last successful updatePrice.
        OrderApi.createOrder(type, curTicket?.id ?: 0, curScore?.score ?: 0, curPrice?.totalPrice ?: "", address?.id ?: 0)
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<Order>(this, loading) {
                override fun onSucc(t: Order) {
                    // The activity finishes after starting the payment screen, so Back does not
                    // return to this confirmation.
                    startActivity<OrderPayActivity>("orderId" to t.orderId, "payType" to payType, "id" to t.id)
                    finish()
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }
            })
    }

    // 0 = not chosen, 1 = Alipay, 2 = WeChat
    var payType = 0
    /**
     * `curPrice` is set only by updatePrice. `curTicket` and `curScore` point at the same objects
     * held in `tickets` and `scores`.
     */
    private var curPrice: OrderConfirmPrice? = null
    private var curTicket: OrderConfirmTicket? = null
    private var curScore: OrderConfirmScore? = null

    private fun showPayTypeDialog(createOrder: Boolean) {
        BottomSingleBuilder(this).apply {
            setTitle("支付方式")
            setOnOkClickListener {
                // Dialog index 0 maps to Alipay and index 1 to WeChat, matching the order of the
                // addItem calls below.
                when (it) {
                    0 -> {
                        payType = AppConst.PAY_TYPE_ALIPAY
                        mPayTxt.text = "支付宝"
                        if (createOrder) {
                            getOrderId()
                        }
                    }
                    1 -> {
                        payType = AppConst.PAY_TYPE_WX
                        mPayTxt.text = "微信"
                        if (createOrder) {
                            getOrderId()
                        }
                    }
                }
            }
            // The item whose constant equals the current `payType` is shown as checked. While
            // `payType` is 0, which matches neither constant, no item is checked.
            addItem("支付宝", payType == AppConst.PAY_TYPE_ALIPAY, R.drawable.ic_order_confirm_paytype_alipay)
            addItem("微信", payType == AppConst.PAY_TYPE_WX, R.drawable.ic_order_confirm_paytype_wx)
        }.build().show()
    }

    /**
     * When `scores` is null or empty, the score button gets no click handler and the score dialog
     * can never open.
     */
    internal fun initScore() {
        scoreStr?.apply {
            mScoreTxt.text = this
        }
        scores?.apply {
            if (!isEmpty()) {
                mScoreBtn.click {
                    showScoreDialog()
                }
            }
        }
    }

    private fun showScoreDialog() {
        BottomSingleBuilder(this).apply {
            setTitle("可用积分")
            setOnOkClickListener {
                onSelectScore(it)
            }
            // Items follow the list order, so dialog index i is scores[i]. One extra entry, "no
            // score", is appended last and is checked when no entry is selected.
            scores?.forEach {
                addItem(it.name, it.isSelect)
            }
            addItem("不使用积分", !scores!!.any { it.isSelect })
        }.build().show()
    }

    @SuppressLint("SetTextI18n")
    private fun onSelectScore(index: Int) {
        // The last dialog item (index == size) means "no score"
        if (index == scores!!.size) {
            scores!!.forEach {
                it.isSelect = false
            }
            mScoreTxt.text = scoreStr
            curScore = null
        } else {
            // With three scores and index 1, only scores[1] ends up flagged. It becomes
            // `curScore`, and the label shows its name and the money it deducts.
            for (i in 0..(scores!!.size - 1)) {
                scores!![i].apply {
                    isSelect = i == index
                    if (isSelect) {
                        mScoreTxt.text = "已选 $name 抵扣 ${money}元"
                        curScore = this
                    }
                }
            }
        }
        // Price the order again with the new score choice; the server does the calculation from
        // the ids and the score value.
        updateOrderPrice()
    }


    /**
     * The prompt text and the click handler are set only when the list is non-empty; otherwise the
     * coupon row is left unchanged.
     */
    internal fun initTickets() {
        tickets?.apply {
            if (!isEmpty()) {
                mTicketTxt.text = "请选择优惠券"
                mTicketBtn.click {
                    showTicketDialog(this)
                }
            }
        }
    }

    internal fun showTicketDialog(t: List<OrderConfirmTicket>) {
        BottomSingleBuilder(this).apply {
            setTitle("可用优惠券")
            setOnOkClickListener {
                onSelectTicket(it)
            }
            // Built like the score dialog: the coupons come first in list order, followed by a
            // trailing "no coupon" entry that is checked when none is selected.
            tickets?.forEach {
                addItem(it.name, it.isSelect)
            }
            addItem("不使用优惠券", !tickets!!.any { it.isSelect })
        }.build().show()
    }

    private fun onSelectTicket(index: Int) {
        // The last dialog item (index == size) means "no ticket"
        if (index == tickets!!.size) {
            tickets!!.forEach {
                it.isSelect = false
            }
            // With two coupons, index 2 lands here: all flags are cleared and the label is reset
            // to the "no coupon" text.
            mTicketTxt.text = "不使用优惠券"
            curTicket = null
        } else {
            // Exactly one ticket ends up flagged, and curTicket points at the same object that
            // the dialog will show as checked.
            for (i in 0..(tickets!!.size - 1)) {
                tickets!![i].apply {
                    isSelect = i == index
                    if (isSelect) {
                        mTicketTxt.text = name
                        curTicket = this
                    }
                }
            }
        }
        // Re-price the order so that `curPrice`, which submission relies on, reflects the new
        // coupon choice.
        updateOrderPrice()
    }


    internal fun updateOrderPrice() {
        // Only the coupon id and the score value are sent; 0 means none. The server returns the
        // totals.
        OrderApi.updatePrice(type, curTicket?.id ?: 0, curScore?.score ?: 0)
            .doOnSubscribe { mStateView.show(true) }
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<OrderPriceData>(this) {
                // On success `curPrice` is replaced. On failure the earlier `curPrice` is kept and
                // only a tip is shown; both paths hide the state view.
                override fun onSucc(t: OrderPriceData) {
                    mStateView.hide()
                    curPrice = t.order
                    curPrice?.apply {
                        // The goods count is shown in black at size 14, then the currency sign at
                        // 18 and the total at 24, both in red 0xffe7313d.
                        mTotalPrice.text = SpanUtils()
                            .append("共" + goodsCount + "件,总计：")
                            .setFontSize(14, true).setForegroundColor(Color.BLACK)
                            .append("\u00a5")
                            .setFontSize(18, true).setForegroundColor(0xffe7313d.toInt())
                            .append(this.totalPrice)
                            .setFontSize(24, true).setForegroundColor(0xffe7313d.toInt())
                            .create()
                        mFreightTxt.text = this.freightPrice
                    }
                }

                override fun onFail(e: ApiException) {
                    mStateView.hide()
                    showTip(e.message)
                }
            })
    }

    /**
     * Does nothing while `address` is null, so the "no address" placeholder stays visible. Once an
     * address is set, the placeholder is swapped for the address block.
     */
    @SuppressLint("SetTextI18n")
    internal fun initAddress() {
        address?.apply {
            mNoAddrTxt.setVisible(false)
            mAddrRoot.setVisible(true)
            mNameMobileTxt.text = name + "    " + mobile
            mAddrTxt.text = address
        }
    }

    /**
     * Only an OK result for request 888 with data is handled. The "address" extra replaces
     * `address`, and the block is redrawn without a new price request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 888 && data != null) {
            address = data.getParcelableExtra<Address>("address")
            initAddress()
        }
    }

}
