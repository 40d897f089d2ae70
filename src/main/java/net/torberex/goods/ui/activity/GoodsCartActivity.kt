/*
 * Shows the shopping cart as a list: it reloads the cart from GoodsApi on every resume, lets the
 * user select items, and keeps a running total of the selected ones. Item changes come from the
 * adapter through GoodsBus events (remove, all-checked, total changed), which this screen handles
 * by deleting on the server, syncing the select-all button or recomputing the total. Submitting
 * sends the selected goods to the server and, on an OK reply, opens order confirmation.
 * Subscriptions made in bindEvent are released in onDestroy through GoodsBus.unregister.
 */
package net.torberex.goods.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult

import kotlinx.android.synthetic.main.activity_goods_cart.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.goods.R
import net.torberex.goods.adapter.CartGoodsAdatper
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.api.resp.GoodsCartData
import net.torberex.goods.event.GoodsBus
import net.torberex.provider.AppRouter

import org.jetbrains.anko.dip

class GoodsCartActivity : BaseActivity() {

    /**
     * Created on first access and shared by the list, the buttons and every event handler, so all
     * of them read and change the same item data.
     */
    val adapter by lazy { CartGoodsAdatper() }

    override fun getLayoutId(): Int = R.layout.activity_goods_cart

    override fun initView(savedInstanceState: Bundle?) {

        mGoodsList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mGoodsList.addItemDecoration(
            DividerItemDecoration(
                this,
                dip(10),
                true,
                0xffF5F5F5.toInt(),
                true,
                true,
                false
            )
        )
        mGoodsList.adapter = adapter

        // Button listeners and bus subscriptions are set up once here, while data loading waits
        // for onResume.
        initBtns()

        bindEvent()
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in initView refetches the cart whenever the screen comes back
        // to the front, so changes made on other screens show up.
        getData()
    }

    private fun initBtns() {
        // Toggles select-all and copies its new state to every loaded item, then redraws the list
        // and recomputes the total.
        mAllBtn.click {
            mAllBtn.isSelected = !mAllBtn.isSelected
            for (goods in adapter.data) {
                goods.isSelect = mAllBtn.isSelected
            }
            adapter.notifyDataSetChanged()
            updateTotalPrice()
        }
        mSubmitBtn.click {
            // If getSelectGoods returns null, the click does nothing and no request is sent.
            adapter.getSelectGoods()?.let {
                GoodsApi.saveCartGoods(it)
                    .bindToLifecycle(this)
                    .subscribe(object : RxSubscriber<String>(
                        this@GoodsCartActivity,
                        getLoading()
                    ) {
                        override fun onSucc(t: String) {
                            // The raw string reply is parsed as an ApiResult; on an error result
                            // its msg is shown and no navigation happens.
                            JsonUtil.fromJson(t, ApiResult::class.java).run {
                                if (this.isOk()) {
                                    AppRouter.gotoOrderConfirm(1)
                                } else {
                                    showTip(this.msg)
                                }
                            }
                        }

                        override fun onFail(e: ApiException) {
                            showTip(e.message)
                        }
                    })
            }
        }
    }

    private fun bindEvent() {
        // Each handler is registered with this activity as the key, which is what unregister in
        // onDestroy uses.
        GoodsBus.subscribeCartRemoveEvent(this) {
            removeGoods(it)
        }
        GoodsBus.subscribeCartAllCheckedEvent(this) {
            allCheck(it)
        }
        GoodsBus.subscribeUpdateCartTotalPriceEvent(this) {
            updateTotalPrice()
        }
    }

    fun getData() {
        mStateView.show(true)
        GoodsApi.getCartGoods()
            .bindToLifecycle(this)
            .doOnSubscribe {
                mStateView.show(true)
            }
            .subscribe(object : RxSubscriber<GoodsCartData>(this) {
                override fun onSucc(t: GoodsCartData) {
                    mStateView.hide()

                    // The list is replaced with the fetched goods, and the total keeps its old
                    // text until the next selection change.
                    adapter.setNewData(t.goods)
                }

                override fun onFail(e: ApiException) {
                    // On failure the state view offers a retry that calls getData again.
                    mStateView.show(false, e.message, null, "点击刷新", View.OnClickListener
                    { getData() })
                }
            })
    }

    fun updateTotalPrice() {
        // Sums count times price over selected items only; for example count 2 at price 3.5 plus
        // count 1 at price 10 gives 17.0, shown as "17.00", and no selection gives "0.00".
        val total = adapter.data.filter { it.isSelect }
            .map { it.count * it.price.toFloat() }
            .sum()
        mTotalPrice.text = String.format("%.2f", total)
    }

    private fun removeGoods(position: Int) {
        QMUIDialog.MessageDialogBuilder(this)
            .setTitle("删除")
            .setMessage("是否删除当前选择商品？")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE,
                { dialog, _ ->
                    GoodsApi.delCartGoods(adapter.getItem(position)!!.cartId)
                        .bindToLifecycle(this)
                        .subscribe(object : RxSubscriber<String>(
                            this@GoodsCartActivity,
                            getLoading()
                        ) {
                            override fun onSucc(t: String) {
                                JsonUtil.fromJson(t, ApiResult::class.java).run {
                                    if (this.isOk()) {
                                        // The row leaves the list only after the server confirms,
                                        // and the total is then recomputed without it.
                                        adapter.remove(position)
                                        updateTotalPrice()
                                    } else showTip(this.msg)
                                }
                            }

                            override fun onFail(e: ApiException) {
                                showTip(e.message)
                            }
                        })
                    // The dialog closes as soon as the request starts, without waiting for the
                    // reply.
                    dialog.dismiss()
                }
            )
            .create(R.style.QMUI_Dialog)
            .show()
    }

    /**
     * Sets only the select-all button state and total; the items' own selection flags are left as
     * they are.
     */
    private fun allCheck(check: Boolean) {
        mAllBtn.isSelected = check
        updateTotalPrice()
    }

    override fun onDestroy() {
        super.onDestroy()
        GoodsBus.unregister(this)
    }
}
