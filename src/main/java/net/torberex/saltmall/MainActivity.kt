/*
 * Hosts the five top-level fragments in a ViewPager with swiping turned off, labelled by a
 * fixed-mode QMUITabSegment without an indicator that takes its tabs from the pager. initView
 * wires the pager and the tabs, subscribes this activity through MainBus and selects the starting
 * tab. onNewIntent selects again from the new intent, and onDestroy unregisters from MainBus
 * before calling super.
 */
package net.torberex.saltmall

import android.content.Intent
import android.os.Bundle
import com.qmuiteam.qmui.widget.QMUITabSegment
import kotlinx.android.synthetic.main.activity_main.*
import net.torberex.common.adapter.BaseFragmentPagerAdapter
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.BaseFragment
import net.torberex.goods.ui.fragment.CategoryFragment
import net.torberex.saltmall.bus.MainBus
import net.torberex.saltmall.ui.fragment.FoundFragment
import net.torberex.saltmall.ui.fragment.HomeFragment
import net.torberex.saltmall.ui.fragment.ShopListFragment
import net.torberex.user.ui.fragment.UserFragment

/**
 * The launcher: a bottom tab bar over the top-level fragments. Route /mainCenter/main; the "index"
 * extra selects the tab, also when the activity is brought back by a new intent.
 */
class MainActivity : BaseActivity() {

    /**
     * The order here must match titles, because the adapter receives both lists together; the
     * "index" extra counts in this order, e.g. 4 selects UserFragment.
     */
    private val fragments: MutableList<BaseFragment> by lazy {
        mutableListOf(HomeFragment(), CategoryFragment(), ShopListFragment(), FoundFragment(), UserFragment())
    }

    private val titles: MutableList<String> by lazy {
        mutableListOf("首页", "分类", "门店", "发现", "我的")
    }

    override fun getLayoutId() = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        mViewPager.adapter = object : BaseFragmentPagerAdapter(supportFragmentManager, fragments, titles) {}
        mViewPager.setSwipeable(false)
        // With the limit equal to the page count, all five pages are kept alive, so switching tabs
        // does not rebuild their views.
        mViewPager.offscreenPageLimit = fragments.size
        mTabSegment.setHasIndicator(false)
        mTabSegment.mode = QMUITabSegment.MODE_FIXED
        mTabSegment.setupWithViewPager(mViewPager)
        MainBus.subscribeToMainActivity(this)
        // A missing extra selects tab 0.
        changeFragment(intent.getIntExtra("index", 0))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        changeFragment(intent.getIntExtra("index", 0))
    }

    fun changeFragment(index: Int) {
        // false switches pages without the scroll animation; ViewPager clamps an out-of-range
        // index to the nearest page.
        mViewPager.setCurrentItem(index, false)
    }

    override fun onDestroy() {
        MainBus.unregister(this)
        super.onDestroy()
    }
}
