/*
 * Shows the confirmation screen for the order whose id arrives in the "id" intent extra, and turns
 * it into a created order. initView sets up the goods list and buttons, then loads the
 * confirmation details; a successful load fills the address, points options and goods, then asks
 * the server for a price. Picking a points option re-prices through the same call, while picking
 * an address updates only the view and the stored address. The shared fields address, curScore,
 * curPrice and payType feed getOrderId, which checks the address and payment method before
 * creating the order and handing off to OrderPayActivity.
 */
package net.torberex.order.ui.order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_tgorder_confirm.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

import net.torberex.common.AppConst
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.loading
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.order.R
import net.torberex.order.api.OrderApi
import net.torberex.order.api.resp.TGOrderConfirmDetailData
import net.torberex.order.api.resp.TGOrderPriceData
import net.torberex.order.bean.Address
import net.torberex.order.bean.Order
import net.torberex.order.bean.OrderConfirmScore
import net.torberex.order.bean.TGOrderConfirmPrice
import net.torberex.order.bean.TGOrderGoods
import net.torberex.order.ui.BottomSingleBuilder
import net.torberex.order.ui.address.AddressListActivity

@Route(path = "/orderCenter/confirmTG")
class TGOrderConfirmActivity : BaseActivity() {
    /**
     * Read lazily, once the intent is available; defaults to 0 when the extra is missing, and is
     * sent with every OrderApi call here.
     */
    private val id by lazy { intent.getIntExtra("id", 0) }

    /**
     * Points options from the detail response; showScoreDialog lists them in this order, and
     * onSelectScore flips their isSelect flags in place.
     */
    private var scores: List<OrderConfirmScore>? = null
    /**
     * Default points label, shown again when the user chooses not to use points.
     */
    private var scoreStr: String? = null

    lateinit var goodsAdapter: BaseQuickAdapter<TGOrderGoods, BaseViewHolder>

    private var address: Address? = null

    /**
     * Null means no points are used, which the API calls send as score 0.
     */
    private var curScore: OrderConfirmScore? = null
    /**
     * 0 means no method chosen yet; getOrderId treats it as unset, and only showPayTypeDialog
     * assigns the AppConst values.
     */
    var payType = 0
    /**
     * Result of the latest successful updateOrderPrice; its totalPrice is submitted with the
     * order.
     */
    private var curPrice: TGOrderConfirmPrice? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_tgorder_confirm
    }

    /**
     * initList must run before getOrderConfirmDetail, because the success callback calls
     * setNewData on the lateinit goodsAdapter.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mGoodslist.isNestedScrollingEnabled = false
        initList()
        initBtns()
        getOrderConfirmDetail()
    }

    // 获取订单确认详情
    fun getOrderConfirmDetail() {
        // doOnSubscribe shows the loading state when the request starts, and bindToLifecycle ties
        // the subscription to this activity's lifecycle.
        OrderApi.getTGOrderConfirmDetail(id)
                .doOnSubscribe { mStateView.show(true) }
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<TGOrderConfirmDetailData>(this) {
                    override fun onSucc(t: TGOrderConfirmDetailData) {
                        LogUtils.d("asdfsdafjsladjfklsadjfkljsadjf")
                        address = t.address
                        scores = t.scores
                        scoreStr = t.scoreStr

                        // The fields are set before these calls, which read them; curScore is
                        // still null on the first load, so the first price request uses score 0.
                        initAddress()
                        initScore()

                        goodsAdapter.setNewData(t.goods)
                        mStateView.hide()
                        updateOrderPrice()
                    }

                    override fun onFail(e: ApiException) {
                        // The retry button calls this method again, which reloads every field and
                        // re-prices.
                        mStateView.show(false, e.message, "", "重新获取", View.OnClickListener { getOrderConfirmDetail() })
                    }
                })
    }

    // 初始化列表
    private fun initList() {
        mGoodslist.isNestedScrollingEnabled = false
        mGoodslist.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Adds a 1dp divider between goods rows.
        mGoodslist.addItemDecoration(DividerItemDecoration(this, dip(1), true,
                0xFFDBDBDB.toInt(), false, true, false))

        goodsAdapter = object : BaseQuickAdapter<TGOrderGoods, BaseViewHolder>(R.layout.item_order_confirm_goods) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: TGOrderGoods) {
                helper.itemView.findViewById<ImageView>(R.id.mImg).loadUrl(item.img)
                helper.itemView.findViewById<TextView>(R.id.mName).text = item.name
                helper.itemView.findViewById<TextView>(R.id.mSpecTxt).text = "规格:${item.spec}"
                helper.itemView.findViewById<TextView>(R.id.mCountTxt).text = "x${item.count}"

                // Builds the price as a 12sp currency sign followed by the amount at 18sp.
                helper.itemView.findViewById<TextView>(R.id.mPriceTxt).text = SpanUtils()
                        .append("¥").setFontSize(12, true)
                        .append(item.money).setFontSize(18, true)
                        .create()
            }
        }
        mGoodslist.adapter = goodsAdapter
    }


    private fun initBtns() {
        mAddrBtn.click {
            // Opens the address list in select mode, passing the current address id (or null); the
            // chosen address comes back in onActivityResult under request code 888.
            startActivityForResult(intentFor<AddressListActivity>("isSelect" to true, "selectId" to address?.id), 888)
        }

        mPayBtn.click { showPayTypeDialog(false) }

        mSubmitBtn.click { getOrderId() }
    }

    /**
     * Validates in order, address first and then payment method; when no method is set, the dialog
     * opens with createOrder true, so picking a method goes straight on to submission.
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

        // Sends points 0 when none are selected, an empty total if no price has loaded yet, and
        // address id 0 only if address were null, which the check above rules out.
        OrderApi.createTGOrder(id, curScore?.score ?: 0,
                curPrice?.totalPrice ?: "", address?.id ?: 0)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<Order>(this, loading) {
                    override fun onSucc(t: Order) {
                        startActivity<OrderPayActivity>(
                                "orderId" to t.orderId,
                                "payType" to payType,
                                "id" to t.id)
                        // Closing this screen means pressing back from the payment screen does not
                        // return to an already submitted confirmation.
                        finish()
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }
                })
    }

    private fun showPayTypeDialog(createOrder: Boolean) {
        val builder = BottomSingleBuilder(this)
        builder.setTitle("支付方式")
        builder.setOnOkClickListener {
            // The index follows the addItem order below: 0 is Alipay and 1 is WeChat; any other
            // index changes nothing.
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

        // The item matching the current payType starts checked; while payType is still 0, neither
        // item is checked.
        builder.addItem("支付宝", payType == AppConst.PAY_TYPE_ALIPAY, R.drawable.ic_order_confirm_paytype_alipay)
        builder.addItem("微信", payType == AppConst.PAY_TYPE_WX, R.drawable.ic_order_confirm_paytype_wx)

        builder.build().show()
    }

    fun initScore() {
        scoreStr?.let { mScoreTxt.text = it }

        // The click handler is attached only when there is at least one option; with a null or
        // empty list, the button does nothing.
        if (scores != null && scores?.isNotEmpty() == true) {
            mScoreBtn.click { showScoreDialog() }
        }
    }

    private fun showScoreDialog() {
        val builder = BottomSingleBuilder(this)
        builder.setTitle("可用积分")
        builder.setOnOkClickListener {
            onSelectScore(it)
        }

        scores?.let {
            for (score in it) {
                builder.addItem(score.name, score.isSelect)
            }
        }

        val anySelected = scores!!.any { it.isSelect }
        // Added last, so its index equals scores.size, which onSelectScore takes to mean "no
        // points"; it is checked when no option is selected.
        builder.addItem("不使用积分", !anySelected)
        builder.build().show()
    }

    @SuppressLint("SetTextI18n")
    private fun onSelectScore(index: Int) {
        // With 3 options, index 3 clears every flag, restores scoreStr and nulls curScore; index 1
        // marks only the second option, shows its name and deduction, and makes it curScore.
        scores!!.let {
            if (index == it.size) {
                it.forEach {
                    it.isSelect = false
                }

                mScoreTxt.text = scoreStr
                curScore = null
            } else {
                it.forEachIndexed { ix, score ->
                    score.isSelect = ix == index
                    if (score.isSelect) {
                        mScoreTxt.text = "已选 ${score.name} 抵扣 ${score.money}元"
                        curScore = score
                    }
                }
            }
        }

        // Either branch changes the points in use, so the server total is fetched again.
        updateOrderPrice()
    }


    fun updateOrderPrice() {
        // Prices with the selected points (0 when none) and shows the loading state while the
        // request runs.
        OrderApi.updateTGPrice(id, curScore?.score ?: 0)
                .doOnSubscribe { mStateView.show(true) }
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<TGOrderPriceData>(this) {
                    override fun onSucc(t: TGOrderPriceData) {
                        mStateView.hide()
                        // A null order leaves the total and freight text unchanged, but still
                        // replaces the stored price.
                        curPrice = t.order

                        curPrice?.let {
                            mTotalPrice.text = SpanUtils()
                                    .append("共${it.goodsCount}件,总计：").setFontSize(14, true).setForegroundColor(0xFF000000.toInt())
                                    .append("¥").setFontSize(18, true)
                                    .setForegroundColor(0xFFE7313D.toInt())
                                    .append(it.totalPrice).setFontSize(24, true)
                                    .setForegroundColor(0xFFE7313D.toInt())
                                    .create()

                            mFreightTxt.text = it.freightPrice
                        }
                    }

                    override fun onFail(e: ApiException) {
                        mStateView.hide()
                        // On failure, curPrice keeps its previous value, so a later submit may
                        // send a total that predates the latest points choice.
                        showTip(e.message)
                    }
                })
    }

    @SuppressLint("SetTextI18n")
    fun initAddress() {
        // With no address, the views stay as the layout defines them, and getOrderId blocks
        // submission.
        address?.let {
            mNoAddrTxt.setVisible(false)
            mAddrRoot.setVisible(true)
            mNameMobileTxt.text = "${it.name}    ${it.mobile}"
            mAddrTxt.text = it.address
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Takes only a successful result for the address request that carries data; the address is
        // replaced by the "address" extra and redrawn, with no re-pricing.
        if (resultCode == Activity.RESULT_OK && requestCode == 888 && data != null) {
            address = data.getParcelableExtra("address")
            initAddress()
        }
    }
}
