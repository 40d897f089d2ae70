/*
 * Shows the user's orders as five swipeable pages under a fixed tab bar, each page an
 * OrderListFragment given its own status code. initView styles the tab segment, attaches the pager
 * adapter built from the fragment and title lists, and then selects the tab named by the launching
 * intent.
 */
package net.torberex.order.ui.order

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.widget.QMUITabSegment

import kotlinx.android.synthetic.main.activity_order_list.*

import net.torberex.common.adapter.BaseFragmentPagerAdapter
import net.torberex.common.ui.BaseActivity
import net.torberex.order.R

import org.jetbrains.anko.sp

@Route(path = "/orderCenter/orderList")
class OrderListActivity: BaseActivity(){
    private val fragmentManager by lazy {
        supportFragmentManager
    }

    /**
     * Codes run from -1 to 3, and the adapter pairs each fragment with the title at the same
     * index, so both lists must keep the same order and length.
     */
    private val fragments : MutableList<OrderListFragment> by lazy {
        mutableListOf(OrderListFragment.instance(-1), OrderListFragment.instance(0), OrderListFragment.instance(1),
                OrderListFragment.instance(2), OrderListFragment.instance(3))
    }

    private val titles : MutableList<String> by lazy {
        mutableListOf("全部订单", "待支付", "待发货", "待收货", "待评价")
    }

    private val fragmentAdapter by lazy {
        object : BaseFragmentPagerAdapter(fragmentManager, fragments, titles) {}
    }

    /**
     * For example, an "index" extra of 2 opens the third tab, whose fragment got code 1; a missing
     * extra gives 0.
     */
    var initIndex: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_order_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        initIndex = intent.getIntExtra("index", 0)
        mTabSegment.reset()

        mTabSegment.setTabTextSize(sp(14))
        mTabSegment.setDefaultNormalColor(0xff999999.toInt())
        mTabSegment.setDefaultSelectedColor(resources.getColor(R.color.colorPrimary))
        mTabSegment.setHasIndicator(true)
        mTabSegment.setIndicatorPosition(false)
        mTabSegment.setIndicatorWidthAdjustContent(true)
        mTabSegment.setMode(QMUITabSegment.MODE_FIXED)

        mViewPager.adapter = fragmentAdapter
        // A limit of 5 keeps every page alive while swiping, since there are only five.
        mViewPager.offscreenPageLimit = 5

        // The adapter is attached first so the tabs can be built from its pages before selectTab
        // picks one.
        mTabSegment.setupWithViewPager(mViewPager)
        mTabSegment.selectTab(initIndex)
        mTabSegment.notifyDataChanged()
    }
}
