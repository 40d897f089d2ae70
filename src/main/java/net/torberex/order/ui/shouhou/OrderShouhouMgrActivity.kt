/*
 * Shows a two-tab screen where each tab is a paged fragment: the first lists refunds and the
 * second lists returns. The lazy fields build the fragment list, its tab titles and a pager
 * adapter that combines them. initView styles the tab segment, attaches the adapter to the pager
 * and binds the tabs to the pager.
 */
package net.torberex.order.ui.shouhou

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.widget.QMUITabSegment

import kotlinx.android.synthetic.main.activity_order_shouhou_mgr.*

import net.torberex.common.adapter.BaseFragmentPagerAdapter
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.BaseFragment
import net.torberex.order.R

import org.jetbrains.anko.sp

@Route(path = "/orderCenter/shouhou")
class OrderShouhouMgrActivity : BaseActivity() {

    private val fragmentManager by lazy { supportFragmentManager }
    /**
     * Fragments and titles are matched by position, so both lists must keep the same order and
     * length.
     */
    private val fragments by lazy { mutableListOf<BaseFragment>(OrderTuikuanFragment(), OrderTuihuoFragment()) }
    private val titles by lazy { mutableListOf("退款", "退货") }
    private val fragmentAdapter by lazy {
        object : BaseFragmentPagerAdapter(fragmentManager, fragments, titles) {}
    }


    override fun getLayoutId() = R.layout.activity_order_shouhou_mgr

    override fun initView(savedInstanceState: Bundle?) {
        mTabSegment.apply {
            reset()
            setTabTextSize(this@OrderShouhouMgrActivity.sp(14))
            setDefaultNormalColor(0xff999999.toInt())
            setDefaultSelectedColor(this@OrderShouhouMgrActivity.resources.getColor(R.color.colorPrimary))
            setHasIndicator(true)
            setIndicatorPosition(false)
            setIndicatorWidthAdjustContent(true)
            setMode(QMUITabSegment.MODE_FIXED)
        }
        mViewPager.adapter = fragmentAdapter
        // With only two pages, a limit of 2 keeps both fragments alive once they are created, so
        // switching tabs does not rebuild them.
        mViewPager.offscreenPageLimit = 2
        // The pager already has its adapter here, so the tab segment can take its tabs from the
        // adapter's titles.
        mTabSegment.setupWithViewPager(mViewPager)
        // Opens on the refund tab and refreshes the tab views after binding.
        mTabSegment.selectTab(0)
        mTabSegment.notifyDataChanged()
    }
}
