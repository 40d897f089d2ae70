/*
 * Shows the rob screen. The search button opens search, and the rob tab data is requested once. On
 * success it stores act and banner, then builds one RobFragment page per rob inside a scrollable
 * TabLayout with custom tab views. On failure it shows a tip. act and banner are lateinit and
 * assigned only in the success callback, so reading them before that throws.
 */
package net.torberex.goods.ui.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.SpanUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_rob.*

import net.torberex.common.adapter.BaseFragmentPagerAdapter
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.goods.R
import net.torberex.goods.api.GoodsApi
import net.torberex.goods.api.resp.RobTabData
import net.torberex.goods.bean.Rob
import net.torberex.goods.bean.RobAct
import net.torberex.goods.bean.RobBanner
import net.torberex.goods.ui.fragment.RobFragment
import net.torberex.provider.AppRouter

/** 抢购活动 */
@Route(path = "/goods/rob")
class RobActivity : BaseActivity() {
    lateinit var act: RobAct
    lateinit var banner: List<RobBanner>

    override fun getLayoutId(): Int {
        return R.layout.activity_rob
    }

    override fun initView(savedInstanceState: Bundle?) {
        mSearchBtn.click {
            AppRouter.gotoSearch()
        }
        // The subscription is bound to the activity lifecycle, and the loading view from
        // getLoading is handed to the subscriber.
        GoodsApi.getRobTabs().bindToLifecycle(this).subscribe(object : RxSubscriber<RobTabData>(this, this.getLoading()) {
            override fun onSucc(t: RobTabData) {
                act = t.act
                banner = t.banner
                initTabs(t)
            }

            override fun onFail(e: ApiException) {
                showTip(e.message, true)
            }
        })
    }

    /** 初始化标签 */
    private fun initTabs(data: RobTabData) {
        val fragments = ArrayList<RobFragment>()
        val titles = ArrayList<CharSequence>()
        data.robs.forEach {
            // Fragments and titles are filled in the same order, so index i of each refers to the
            // same rob.
            fragments.add(RobFragment.instance(it.id))
            titles.add(SpanUtils().append(it.title)
                    .setFontSize(12, true)
                    .append(if (it.status == 1) "\n抢购中" else "\n即将开始")
                    .setFontSize(8, true)
                    .create())
        }
        mViewPager.adapter = object : BaseFragmentPagerAdapter(supportFragmentManager, fragments, titles) {}
        // The limit equals the page count, so every page is kept alive; with 5 robs, all 5
        // fragments stay created.
        mViewPager.offscreenPageLimit = data.robs.size
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        // setupWithViewPager rebuilds the tabs from the adapter titles, so the custom views must
        // be set after this call.
        tabLayout.setupWithViewPager(mViewPager)
        mViewPager.currentItem = 0
        (0 until data.robs.size).forEach {
            // The !! relies on the tab count matching robs.size, since the adapter was built from
            // that same list.
            tabLayout.getTabAt(it)!!.customView = getTabView(data.robs[it])
        }
    }

    /** 设置自定义TabView样式 */
    private fun getTabView(rob: Rob): View {
        // Inflated with a null parent, so the root's layout params are not applied.
        val tv = layoutInflater.inflate(R.layout.textview_rob_tab, null) as TextView
        tv.text = SpanUtils().append(rob.title)
                .setFontSize(14, true)
                .append(if (rob.status == 1) "\n抢购中" else "\n即将开始")
                .setFontSize(8, true)
                .create()
        return tv
    }
}
