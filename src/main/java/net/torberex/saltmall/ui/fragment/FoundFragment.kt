/*
 * Builds a five-tab bar over a pager that cannot be swiped, with one child fragment per page. The
 * lazy page and title lists are paired by index in the adapter, which uses the child fragment
 * manager. The selected tab's text is drawn at 14sp and the rest at 12sp. A selection listener
 * keeps this up by resizing the tab and calling notifyDataChanged each time the selection changes.
 */
package net.torberex.saltmall.ui.fragment

import android.graphics.Color
import android.support.v4.app.FragmentManager
import com.qmuiteam.qmui.widget.QMUITabSegment
import kotlinx.android.synthetic.main.fragment_found.*
import net.torberex.common.adapter.BaseFragmentPagerAdapter
import net.torberex.common.ui.BaseFragment
import net.torberex.saltmall.R
import net.torberex.saltmall.ui.fragment.found.DynamicListFragment
import net.torberex.saltmall.ui.fragment.found.FollowListFragment
import net.torberex.saltmall.ui.fragment.found.FoundListFragment
import net.torberex.saltmall.ui.fragment.found.MyListFragment
import net.torberex.saltmall.ui.fragment.found.VideoListFragment
import org.jetbrains.anko.sp

class FoundFragment : BaseFragment() {
    override fun initView() {


        // The segment is cleared first, so the settings and tabs below start from a fresh state.
        mTabSegment.reset()
        mTabSegment.defaultNormalColor = Color.WHITE
        mTabSegment.defaultSelectedColor = Color.WHITE
        mTabSegment.setHasIndicator(true)
        mTabSegment.setIndicatorPosition(false)
        mTabSegment.setIndicatorWidthAdjustContent(true)
        mTabSegment.mode = QMUITabSegment.MODE_FIXED
        // The adapter is set before setupWithViewPager so that the tabs can be built from its
        // titles.
        mViewPager.adapter = fragmentAdapter
        // With swiping off, the page changes only when a tab is tapped.
        mViewPager.setSwipeable(false)
        mTabSegment.setupWithViewPager(mViewPager)
        // sp converts 12sp into pixels using the activity's display metrics, and this becomes the
        // size for unselected tabs.
        mTabSegment.tabTextSize = this@FoundFragment.requireActivity().sp(12)
        mTabSegment.selectTab(0)

        // The selected tab is shown larger than the others
        mTabSegment.getTab(0).textSize = this@FoundFragment.requireActivity().sp(14)
        // The tab size change shows only after this refresh.
        mTabSegment.notifyDataChanged()
        mTabSegment.addOnTabSelectedListener(object : QMUITabSegment.OnTabSelectedListener {
            override fun onDoubleTap(index: Int) {
            }

            // Moving from tab 0 to tab 2, for example, shrinks tab 0 to 12sp here and
            // onTabSelected enlarges tab 2 to 14sp.
            override fun onTabUnselected(index: Int) {
                mTabSegment.getTab(index).textSize = this@FoundFragment.requireActivity().sp(12)
                mTabSegment.notifyDataChanged()
            }


            override fun onTabReselected(index: Int) {
            }

            override fun onTabSelected(index: Int) {
                mTabSegment.getTab(index).textSize = this@FoundFragment.requireActivity().sp(14)
                mTabSegment.notifyDataChanged()
            }

        })
    }

    /**
     * The child fragment manager makes the pages belong to this fragment rather than to the
     * activity.
     */
    internal val manager: FragmentManager by lazy {
        this@FoundFragment.childFragmentManager
    }
    /**
     * The order must match titles, so index 2 is VideoListFragment under the third title.
     */
    internal val fragments: MutableList<BaseFragment> by lazy {
        mutableListOf(FoundListFragment(), FollowListFragment(), VideoListFragment(),DynamicListFragment(),MyListFragment())
    }

    internal val titles: MutableList<String> by lazy {
        mutableListOf("发现", "关注", "视频","动态","我的")
    }

    private val fragmentAdapter by lazy {
        object :
            BaseFragmentPagerAdapter(manager, fragments, titles) {

        }
    }

    override fun getLayoutId() = R.layout.fragment_found
}
