/*
 * Checks the app's start and its routes under Robolectric: the launcher intent yields MainActivity
 * with five labelled bottom tabs, and AppRouter calls start the expected activities. The route
 * test feeds the started intent back into a live MainActivity through newIntent, so the tab index
 * it carries is seen to be applied.
 */
package net.torberex.saltmall

import android.support.v4.view.ViewPager
import android.view.ViewGroup
import net.torberex.goods.ui.activity.SearchGoodsActivity
import net.torberex.provider.AppRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {

    @Test
    fun launcherIntentShowsMainActivityWithItsTabs() {
        val activity = launchApp()
        assertTrue(activity is MainActivity)
        // The safe call gives null when nothing was started, so no other screen opened at start.
        assertNull("the start opens no other screen", nextStarted()?.component)
        // The bottom bar is the second child of activity_main (the found tab has a tab strip too).
        val tabBar = ((activity as MainActivity).mRootView as ViewGroup).getChildAt(1)
        listOf("首页", "分类", "门店", "发现", "我的").forEach {
            assertNotNull(it, viewWithText(tabBar, it))
        }
        viewWithText(tabBar, "发现")!!.performClick()
        // 发现 is the fourth label, page 3 of the pager.
        assertEquals(3, activity.findViewById<ViewPager>(R.id.mViewPager).currentItem)
    }

    @Test
    fun routesReachTheirActivities() {
        val main = track(Robolectric.buildActivity(MainActivity::class.java).setup())
        AppRouter.gotoSearch()
        assertEquals(SearchGoodsActivity::class.java.name, nextStarted()!!.component!!.className)

        // The home button of goods detail: route /mainCenter/main with the tab in "index".
        AppRouter.gotoMain(1)
        val intent = nextStarted()!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // Delivers the intent to the existing activity, which must switch its pager to tab 1 from
        // the index extra.
        main.newIntent(intent)
        assertEquals(1, main.get().findViewById<ViewPager>(R.id.mViewPager).currentItem)
    }
}
