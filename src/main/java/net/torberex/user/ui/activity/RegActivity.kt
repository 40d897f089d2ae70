/*
 * Builds a registration screen with two pages, one per fragment, shown in a view pager and
 * switched through a fixed-mode tab bar. The lazy fields chain together: the adapter pulls in the
 * fragment manager, the fragment list and the title list, so its first use in initTags creates all
 * of them. initView only hands off to initTags, which styles the tabs, binds the pager and then
 * selects the first tab.
 */
package net.torberex.user.ui.activity

import android.graphics.Color
import android.os.Bundle
import com.qmuiteam.qmui.widget.QMUITabSegment
import kotlinx.android.synthetic.main.activity_reg.*
import net.torberex.common.adapter.BaseFragmentPagerAdapter
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.BaseFragment
import net.torberex.user.R
import net.torberex.user.ui.fragment.RegByCompanyFragment
import net.torberex.user.ui.fragment.RegByUserFragment
import org.jetbrains.anko.sp

class RegActivity : BaseActivity() {
    private val fragmentManager by lazy {
        supportFragmentManager
    }
    private val fragments by lazy {
        mutableListOf<BaseFragment>(
            RegByUserFragment()
            , RegByCompanyFragment()
        )
    }
    /**
     * Titles pair with fragments by index, so both lists must keep the same length and order.
     */
    private val titles by lazy {
        mutableListOf("个人用户", "商家用户")
    }
    private val fragmentAdapter by lazy {
        object : BaseFragmentPagerAdapter(fragmentManager, fragments, titles) {}
    }

    override fun getLayoutId(): Int = R.layout.activity_reg

    override fun initView(savedInstanceState: Bundle?) {
        initTags()
    }

    private fun initTags() {
        mTabSegment.reset()
        mTabSegment.setTabTextSize(sp(14))
        mTabSegment.setDefaultNormalColor(Color.WHITE)
        mTabSegment.setDefaultSelectedColor(Color.WHITE)
        mTabSegment.setHasIndicator(true)
        mTabSegment.setIndicatorPosition(false)
        mTabSegment.setIndicatorWidthAdjustContent(true)

        mTabSegment.mode = QMUITabSegment.MODE_FIXED
        // The adapter is set before the tab bar is linked, so the tab bar finds the pager's pages
        // when it binds.
        mViewPager.adapter = fragmentAdapter
        mTabSegment.setupWithViewPager(mViewPager)

        mTabSegment.selectTab(0)
        mTabSegment.notifyDataChanged()
    }
}
