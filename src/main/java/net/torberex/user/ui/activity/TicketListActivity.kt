/*
 * Shows the user's tickets in three tabs (unused, used and expired, at indexes 0 to 2), loading
 * them from UserApi page by page into one TicketListAdapter. Both a tab switch and a load-more
 * scroll go through getData, which uses the shared page counter and the tab index as its request
 * type. Each tab switch resets page to 1, and the first page replaces the whole list together with
 * the tab index through changeType. Later pages are appended. Only replies for the tab still
 * selected are applied.
 */
package net.torberex.user.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.qmuiteam.qmui.widget.QMUITabSegment
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_ticket_list.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.getLoading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.user.R
import net.torberex.user.api.TicketListData
import net.torberex.user.api.UserApi

import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

class TicketListActivity : BaseActivity() {
    /**
     * The next page to request. It is shared by every tab, so each tab switch must reset it to 1
     * before calling getData.
     */
    var page = 1
    private val adapter by lazy { TicketListAdapter(R.layout.item_ticket_list_type) }

    override fun getLayoutId() = R.layout.activity_ticket_list
    override fun initView(savedInstanceState: Bundle?) {
        initList()
        initTabs()
        page = 1
        getData(0)
    }

    private fun initTabs() {
        mTabSegment.reset()
        mTabSegment.setTabTextSize(sp(14))
        mTabSegment.defaultNormalColor = 0xff333333.toInt()
        mTabSegment.defaultSelectedColor = 0xff2e98d4.toInt()
        mTabSegment.setHasIndicator(true)
        mTabSegment.setIndicatorPosition(false)
        mTabSegment.setIndicatorWidthAdjustContent(true)
        mTabSegment.addTab(QMUITabSegment.Tab("未使用"))
                .addTab(QMUITabSegment.Tab("已使用"))
                .addTab(QMUITabSegment.Tab("已过期"))
        // The tab is selected before the listener is added, so no callback fires here. The first
        // load is the explicit getData(0) in initView.
        mTabSegment.selectTab(0)
        // In fixed mode the three tabs share the bar's width instead of scrolling.
        mTabSegment.mode = QMUITabSegment.MODE_FIXED
        mTabSegment.addOnTabSelectedListener(object : QMUITabSegment.OnTabSelectedListener {
            override fun onDoubleTap(index: Int) {
            }

            override fun onTabUnselected(index: Int) {
            }

            override fun onTabSelected(index: Int) {
                page = 1
                getData(index)
            }

            override fun onTabReselected(index: Int) {
            }
        })
        // The tabs added above are only laid out once this is called.
        mTabSegment.notifyDataChanged()
    }

    private fun initList() {
        mList.layoutManager = LinearLayoutManager(this)
        mList.addItemDecoration(DividerItemDecoration(
                this, dip(10), true, 0xfff5f5f5.toInt(), true, true, false
        ))
        mList.adapter = adapter
        // Scrolling to the end asks for the next page of the selected tab.
        adapter.setOnLoadMoreListener({
            // The page is raised before the request, and onFail lowers it again if the request
            // fails.
            page++
            getData(mTabSegment.selectedIndex)
        }, mList)
    }

    private fun getData(type: Int) {
        if (page == 1) {
            // The old tab's rows are cleared at once, so they are not shown while the first page
            // of the new tab loads.
            adapter.data.clear()
            adapter.notifyDataSetChanged()
        }
        // bindToLifecycle ends the request with the activity's lifecycle, so no callback reaches a
        // closed screen.
        UserApi.getTicketList(type, page)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<TicketListData>(this, getLoading(this), page == 1) {
                    override fun onSucc(t: TicketListData) {
                        // A reply for a tab that is no longer selected is dropped. On the first
                        // page the whole list is replaced together with the tab index, so
                        // convert() styles every row for the tab that produced it.
                        if (type != mTabSegment.selectedIndex) return
                        // Example: a tab with t.total 3 appends pages 2 and 3. At page 3,
                        // loadMoreEnd stops the footer from asking for more.
                        if (page == 1) adapter.changeType(type, t.tickets.toMutableList())
                        else adapter.addData(t.tickets)
                        // Paging stops when page equals t.total, the page count.
                        if (page == t.total) adapter.loadMoreEnd()
                        else adapter.loadMoreComplete()
                    }

                    override fun onFail(e: ApiException) {
                        // A failed later page goes back, so that the footer's retry asks for it
                        // again.
                        if (page > 1) {
                            page--
                            adapter.loadMoreFail()
                        }
                        // A failed first page only shows the tip and leaves the list empty.
                        showTip(e.message)
                    }

                })
    }
}
