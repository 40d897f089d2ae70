/*
 * Drives the home tab of MainActivity under Robolectric: each test launches the app, waits for the
 * home list to fill, then reads or taps views inside its rows and checks the texts shown or the
 * next started intent. The getters at the top resolve again from the live HomeFragment view on
 * every read, so they see views rebuilt by a refresh or a city switch. Row 0 holds the banner,
 * notice flipper and category pager, row 1 the activity images, row 2 the hot goods list, and
 * start() must run before any of them is read.
 */
package net.torberex.saltmall

import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewFlipper
import com.blankj.utilcode.util.SPUtils
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import net.torberex.goods.ui.fragment.CategoryFragment
import net.torberex.saltmall.ui.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Home tab (MainActivity tab 0) on the seed's home data: Guangzhou (21) first, then Chengdu (31). */
@Config(qualifiers = "h2000dp")
class HomeTest : AppTest() {
    private lateinit var main: MainActivity
    /**
     * Looks up the HomeFragment among the activity's fragments on each read; the !! throws if its
     * view is gone.
     */
    private val home get() = main.supportFragmentManager.fragments.first { it is HomeFragment }.view!!
    private val list get() = home.findViewById<RecyclerView>(R.id.mListView)
    /**
     * findViewHolderForAdapterPosition returns null for a position that has no bound holder, so
     * the !! fails rather than handing back a stale view.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
    private val banner get() = row(0).findViewById<ViewPager>(R.id.bannerViewPager)
    private val notices get() = row(0).findViewById<ViewFlipper>(R.id.mFlipperView)
    /**
     * Reads the grid on the category pager's first page only, so categories on later pages are not
     * seen.
     */
    private val categories get() = row(0).findViewById<ViewPager>(R.id.mCategoryVp).getChildAt(0).findViewById<RecyclerView>(R.id.mRecycler)
    private val hot get() = row(2).findViewById<RecyclerView>(R.id.mHotList)

    private fun start() {
        main = launchApp() as MainActivity
        // The itemCount check comes first so that && skips evaluating hot, which needs row 2,
        // until the adapter has at least three rows.
        waitUntil { list.adapter!!.itemCount >= 3 && hot.childCount > 0 }
    }

    /**
     * Gives one text list per child the RecyclerView currently holds, not per adapter item; the
     * hot list has 6 items, but the checks use only the first three or the first row.
     */
    private fun items(rv: RecyclerView) = (0 until rv.childCount).map { texts(rv.getChildAt(it)) }

    /** The started activity's class and its "gid" extra (0 when none). */
    private fun started(): Pair<String, Int> {
        // Fails the test when no activity was started since the last read.
        val intent = nextStarted()!!
        // Keeps only the simple class name, so a.b.GoodsDetailActivity becomes
        // GoodsDetailActivity; a missing gid extra gives 0.
        return intent.component!!.className.substringAfterLast('.') to intent.getIntExtra("gid", 0)
    }

    /** Pulls the list down by touch, as a finger does, and lets go. */
    private fun pull(view: View) {
        // Every event shares the same down time t, which ties the events into one gesture.
        val t = SystemClock.uptimeMillis()
        // The finger goes down at y 100, moves 1100 px in three steps and lifts at 1200; the test
        // then expects isRefreshing to be true.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 300f,
            MotionEvent.ACTION_MOVE to 1200f, MotionEvent.ACTION_UP to 1200f).forEach { (action, y) ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
    }

    /**
     * Casts the latest toast's custom view to TextView; a toast without such a view makes the cast
     * fail.
     */
    private fun toast() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    @Test
    fun showsHomeDataAndPullReloads() {
        start()
        // The banner has two pages and the flipper three notices in the Guangzhou data loaded at
        // start.
        assertEquals(2, banner.adapter!!.count)
        assertEquals(listOf("盐味生活商城上线啦", "五一拼团活动开始", "门店自提服务说明"),
            (0 until notices.childCount).map { (notices.getChildAt(it) as TextView).text.toString() })
        assertEquals(listOf("食盐", "调味品", "粮油", "干货"), items(categories).flatten())
        assertEquals(listOf("精制碘盐", "日晒海盐", "特级生抽"), items(hot).map { it[0] }.take(3))
        assertEquals(6, hot.adapter!!.itemCount)
        // The second text of the first hot row holds both prices as one string, joined by a space.
        assertEquals("¥ 3.50 ¥ 4.00", items(hot)[0][1])
        assertEquals("广州市", home.findViewById<TextView>(R.id.mCityBtn).text)

        // Kept so that after the refresh the test can prove the flipper's children were rebuilt,
        // not reused.
        val before = notices.getChildAt(0)
        val refresh = home.findViewById<CoolRefreshView>(R.id.mRefreshView)
        pull(refresh)
        // Checked straight after the pull, before anything idles, so the refresh has begun but not
        // ended.
        assertTrue(refresh.isRefreshing)
        waitUntil { !refresh.isRefreshing }
        // Lets posted work run so the flipper's new children are in place before they are counted.
        idle()
        // the notices are shown once again, in new views
        assertEquals(3, notices.childCount)
        assertTrue(notices.getChildAt(0) !== before)
        // and the hot goods keep their gaps
        assertEquals(1, hot.itemDecorationCount)
    }

    @Test
    fun tapsOpenTheirScreens() {
        start()
        // Banner page 0 points at goods id 1, hot item 1 at id 2.
        banner.getChildAt(0).performClick()
        assertEquals("GoodsDetailActivity" to 1, started())
        hot.getChildAt(1).performClick()
        assertEquals("GoodsDetailActivity" to 2, started())
        row(1).findViewById<View>(R.id.mActImg1).performClick()
        assertEquals("TGActivity", started().first)
        row(1).findViewById<View>(R.id.mActImg2).performClick()
        assertEquals("RobActivity", started().first)
        // Images 3 to 5 are compared only by their gid extras, 3, 6 and 7, not by the class they
        // start.
        assertEquals(listOf(3, 6, 7), listOf(R.id.mActImg3, R.id.mActImg4, R.id.mActImg5).map {
            row(1).findViewById<View>(it).performClick()
            started().second
        })
        home.findViewById<View>(R.id.mSearchBtn).performClick()
        assertEquals("SearchGoodsActivity", started().first)
    }

    @Test
    fun noticeOpensMessagesBehindLogin() {
        start()
        // Without user_id in SPUtils the notice tap goes to login; putting user_id 1 is enough for
        // the second tap to reach the message list.
        row(0).findViewById<View>(R.id.mNoticeFlipper).performClick()
        assertEquals("LoginActivity", started().first)
        SPUtils.getInstance().put("user_id", 1)
        row(0).findViewById<View>(R.id.mNoticeFlipper).performClick()
        assertEquals("MsgListActivity", started().first)
    }

    @Test
    fun categoryOpensCategoryTab() {
        start()
        // Tapping the second category, 调味品, is expected to switch to tab 1 and select top category
        // id 2 there.
        categories.getChildAt(1).performClick()
        idle()
        assertEquals(1, main.findViewById<ViewPager>(R.id.mViewPager).currentItem)
        val category = main.supportFragmentManager.fragments.first { it is CategoryFragment } as CategoryFragment
        // The top list is filled later, so the test waits for the selection instead of idling
        // once.
        waitUntil { category.topAdapter.data.any { it.isSelected && it.id == 2 } }
        assertEquals(listOf("酱油", "醋", "料酒"), category.subAdapter.data.map { it.name })
    }

    @Test
    fun cityButtonSwitchesCity() {
        start()
        home.findViewById<View>(R.id.mCityBtn).performClick()
        // The city menu is a PopupWindow, found through the application shadow's latest popup.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val listView = popup.contentView.findList()!!
        assertEquals(listOf("广州市", "成都市", "深圳市"), (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() })
        // Position 1 is 成都市; picking it closes the popup, stores city 31 and reloads the home
        // data.
        listView.performItemClick(listView.getChildAt(1), 1, 1)
        assertFalse(popup.isShowing)
        assertEquals(31, SPUtils.getInstance().getInt("cur_city"))
        // firstOrNull copes with the moment the hot list is empty while Chengdu's data replaces
        // Guangzhou's.
        waitUntil { items(hot).firstOrNull()?.firstOrNull() == "低钠健康盐" }
        assertEquals("成都市", home.findViewById<TextView>(R.id.mCityBtn).text)
        assertEquals(listOf("低钠健康盐", "山西老陈醋", "黄酒料酒", "东北黑木耳"), items(hot).map { it[0] })
        banner.getChildAt(0).performClick()
        // After the switch, banner page 0 points at goods 6.
        assertEquals("GoodsDetailActivity" to 6, started())
    }

    @Test
    fun failingServerShowsTipAndStopsRefresh() {
        start()
        // With the server down the pull must still end the refresh, show the network tip and keep
        // the six hot goods already loaded.
        serverDown()
        val refresh = home.findViewById<CoolRefreshView>(R.id.mRefreshView)
        pull(refresh)
        assertTrue(refresh.isRefreshing)
        waitUntil { !refresh.isRefreshing }
        assertEquals("网络连接失败，请检查网络", toast())
        assertEquals(6, hot.adapter!!.itemCount)
    }

    /**
     * Depth-first search for the first ListView in the tree, the view itself included; null when
     * there is none.
     */
    private fun View.findList(): ListView? = this as? ListView
        ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { g.getChildAt(it).findList() }.firstOrNull() }
}
