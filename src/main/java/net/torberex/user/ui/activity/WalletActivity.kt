/*
 * Shows a wallet screen: a balance header loaded by getData, and two paged lists, shouru and
 * tixian, that share one RecyclerView under a two-tab segment. Selecting a tab swaps the adapter,
 * resets the shared page counter to 1 and fetches that tab's first page. Scrolling to the end of a
 * list increments page and fetches the next one. Each list fetch replaces the adapter data on page
 * 1 and appends it otherwise, and it steps page back when a later page fails. The withdraw button
 * asks for confirmation, calls submitTixian, and then refreshes the balance and, if the tixian tab
 * is showing, that list from page 1.
 */
package net.torberex.user.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_wallect.*
import kotlinx.android.synthetic.main.item_wallet_list_shouru.view.*
import kotlinx.android.synthetic.main.item_wallet_list_tixian.view.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.parseResult
import net.torberex.common.ui.showTip
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.user.R
import net.torberex.user.api.UserApi
import net.torberex.user.api.WalletData
import net.torberex.user.api.WalletShouru
import net.torberex.user.api.WalletShouruListData
import net.torberex.user.api.WalletTixian
import net.torberex.user.api.WalletTixianListData

import org.jetbrains.anko.sp
import org.jetbrains.anko.startActivity

class WalletActivity : BaseActivity() {

    /**
     * Index of the selected tab, 0 for shouru and 1 for tixian; submitTixian reads it to decide
     * whether the visible list needs a reload.
     */
    var curIndex: Int = 0
    /**
     * One page counter serves both lists, so it must return to 1 whenever the shown list changes.
     * It holds the page asked for by the next list fetch and is decremented again when a later
     * page fails.
     */
    var page = 1
    /**
     * Built on first use; initView both attaches it and registers its load-more listener.
     */
    private val shouruAdapter by lazy {
        object :
            BaseQuickAdapter<WalletShouru, BaseViewHolder>(R.layout.item_wallet_list_shouru) {
            override fun convert(helper: BaseViewHolder, item: WalletShouru) {
                helper.itemView.mAvater.loadUrl(item.image, 3)
                helper.itemView.mName.text = item.name
                helper.itemView.mTitle.text = item.title
                helper.itemView.mMoney.text = item.money
                helper.itemView.mTime.text = item.time
            }
        }
    }

    private val tixianAdapter by lazy {
        object :
            BaseQuickAdapter<WalletTixian, BaseViewHolder>(R.layout.item_wallet_list_tixian) {
            override fun convert(helper: BaseViewHolder, item: WalletTixian) {
                helper.itemView.mTitle2.text = item.title
                helper.itemView.mStatus2.text = item.status
                // For example, money "12.5" shows "+12.5元", while "-3" or "0" get no added sign.
                helper.itemView.mMoney2.text =
                        (if (item.money.toDouble() > 0) "+" else "") + item.money + "元"
                helper.itemView.mTime2.text = item.time
                // Pending withdrawals are highlighted
                if (item.status == "提现中") {
                    // These hex literals exceed the Int range, so they are Long, and toInt keeps
                    // the 32-bit ARGB value with full alpha.
                    helper.itemView.mStatus2.setTextColor(0xff22a1ea.toInt())
                } else {
                    // The color is set in both branches because a recycled view keeps whatever
                    // color it was last given.
                    helper.itemView.mStatus2.setTextColor(0xff666666.toInt())
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_wallect
    override fun initView(savedInstanceState: Bundle?) {
        // The balance header loads on its own, apart from the list fetch at the end of this
        // method.
        getData()
        mTabSegment.reset()
        mTabSegment.setTabTextSize(sp(14))
        mTabSegment.setDefaultNormalColor(0xff666666.toInt())
        mTabSegment.setDefaultSelectedColor(0xff2e98d4.toInt())
        mTabSegment.setHasIndicator(true)
        mTabSegment.setIndicatorPosition(false)
        mTabSegment.setIndicatorWidthAdjustContent(true)
        mTabSegment.addTab(QMUITabSegment.Tab("收入详情"))
        mTabSegment.addTab(QMUITabSegment.Tab("提现详情"))
        // This tab is selected before the listener is registered, so no listener call fires here,
        // and the shouru list's first page is fetched explicitly at the end instead.
        mTabSegment.selectTab(0)
        mTabSegment.mode = QMUITabSegment.MODE_FIXED
        mTabSegment.addOnTabSelectedListener(object : QMUITabSegment.OnTabSelectedListener {
            override fun onTabSelected(index: Int) {
                // The page restarts for the new list so the fetch takes the page-1 path, replacing
                // the other tab's rows rather than appending to them.
                page = 1
                curIndex = index
                if (index == 0) {
                    mList.adapter = shouruAdapter
                    getShouruList()
                } else {
                    mList.adapter = tixianAdapter
                    getTixianList()
                }
            }

            override fun onTabUnselected(index: Int) {
            }

            override fun onTabReselected(index: Int) {
            }

            override fun onDoubleTap(index: Int) {
            }
        })
        mTabSegment.notifyDataChanged()
        mList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mList.addItemDecoration(
            DividerItemDecoration(
                this,
                1, true, 0xdbdbdb, false, true, true
            )
        )
        // The initial adapter matches tab 0.
        mList.adapter = shouruAdapter
        // Scrolling to the end of either list asks for its next page.
        shouruAdapter.setOnLoadMoreListener({
            page++
            getShouruList()
        }, mList)
        tixianAdapter.setOnLoadMoreListener({
            page++
            getTixianList()
        }, mList)

        getShouruList()

    }

    @SuppressLint("SetTextI18n")
    private fun fetchData(t: WalletData) {
        // Each appended piece gets its own font size: the label, then the balance on its own line,
        // then the unit.
        mYueTxt.text = SpanUtils().append("当前余额:")
            .setFontSize(18, true).append("\n").append(t.yue).setFontSize(36, true)
            .append("元").setFontSize(15, true)
            .create()

        mTotalTxt.text = "总收益：" + t.total
        mTixianTxt.text = "已提现：" + t.tixian

        // The click handlers are set again on every successful getData, so each one captures the
        // latest WalletData, and the dialog quotes the current balance.
        mRuleBtn.click {
            startActivity<TixianRuleActivity>("url" to t.url)
        }

        mTixianBtn.click {
            // With a zero balance the button does nothing and no dialog appears.
            if (t.yue.toDouble() != 0.0) {
                QMUIDialog.MessageDialogBuilder(this)
                    .setTitle("提现")
                    .setMessage("现有余额 " + t.yue + "元,是否全部提现？")
                    .addAction("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                        submitTixian()
                        // The dialog closes right after submitTixian starts the request, not after
                        // the request answers.
                        dialog.dismiss()
                    }
                    .create(R.style.QMUI_Dialog).show();
            }
        }
    }

    /**
     * Fetches the header data while a loading view is shown; bindToLifecycle ties the subscription
     * to the activity's lifecycle.
     */
    fun getData() =
        UserApi.getWalletData()
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<WalletData>(this, getLoading(this)) {
                override fun onSucc(t: WalletData) {
                    fetchData(t)
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }

            })

    fun submitTixian() =
        UserApi.tixian()
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<String>(this, getLoading(this)) {
                override fun onSucc(t: String) {
                    // The block given to parseResult reloads the balance. When the tixian tab is
                    // showing, it also restarts that list from page 1 so the new entry appears;
                    // the shouru list is left as it is.
                    parseResult(t) {
                        getData()
                        if (curIndex == 1) {
                            page = 1
                            getTixianList()
                        }
                    }
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }

            })

    fun getTixianList() =
        UserApi.getWalletTixianList(page)
            .bindToLifecycle(this)
            .subscribe(object :
                RxSubscriber<WalletTixianListData>(this, getLoading(this), page == 1) {
                override fun onSucc(t: WalletTixianListData) {
                    if (page == 1)
                        // Page 1 replaces all rows, and later pages append to them.
                        tixianAdapter.setNewData(t.list)
                    else
                        tixianAdapter.addData(t.list)

                    // total is the page count; the last page ends loading
                    if (page == t.total)
                        tixianAdapter.loadMoreEnd()
                    else
                        tixianAdapter.loadMoreComplete()
                }

                override fun onFail(e: ApiException) {
                    // Only a paged load has a load-more footer to mark as failed, and its page
                    // goes back so that a retry asks for it again. A first-page failure only
                    // shows the tip.
                    if (page > 1) {
                        page--
                        tixianAdapter.loadMoreFail()
                    }
                    showTip(e.message)
                }

            })

    private fun getShouruList() =
        UserApi.getWalletShouruList(page)
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<WalletShouruListData>(this, getLoading(this), (page == 1)) {
                override fun onSucc(t: WalletShouruListData) {
                    if (page == 1)
                        shouruAdapter.setNewData(t.list)
                    else
                        shouruAdapter.addData(t.list)

                    // The same page-count rule as the tixian list applies: with total 3, pages 1
                    // and 2 call loadMoreComplete and page 3 calls loadMoreEnd.
                    if (page == t.total)
                        shouruAdapter.loadMoreEnd()
                    else
                        shouruAdapter.loadMoreComplete()
                }

                override fun onFail(e: ApiException) {
                    // The same rollback as the tixian list applies: if page 3 fails, page returns
                    // to 2, so the next load-more asks for page 3 again.
                    if (page > 1) {
                        page--
                        shouruAdapter.loadMoreFail()
                    }
                    showTip(e.message)
                }

            })
}
