/*
 * Drives the shops tab and the shop detail screen under Robolectric: openShops launches the app,
 * taps the 门店 label and keeps the ShopListFragment's view, and the helpers read rows, page the
 * list, pick from the region menus and set a GPS fix. The list adapter holds one item more than
 * the loaded shops, a footer row, which is why counts subtract one and rows() keeps only children
 * with a name view. Tests that need a fix call setLocation before openShops and then read the
 * stored value right after opening. Names beyond the screen are gathered by scrolling, since only
 * laid-out rows are children.
 */
package net.torberex.saltmall

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import com.baidu.mapapi.map.MapView
import com.blankj.utilcode.util.SPUtils
import net.torberex.saltmall.ui.fragment.ShopListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Shops tab (MainActivity tab 2) and shop detail, on the seed's 14 shops (12 in 广东省, 2 in 四川省). */
class ShopTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var shops: View
    private val list get() = shops.findViewById<RecyclerView>(R.id.mShopList)

    /** Starts the app and opens the shops tab by its label, as a user does. */
    private fun openShops() {
        val main = launchApp()
        // The !! fails the test if no view shows the 门店 label.
        viewWithText(main.window.decorView, "门店")!!.performClick()
        idle()
        shops = (main as MainActivity).supportFragmentManager.fragments.first { it is ShopListFragment }.view!!
        // Waits until the first page's rows are bound, since names() reads only laid-out children.
        waitUntil { names().isNotEmpty() }
    }

    /**
     * Only children holding a mNameTxt count as shop rows, which drops the footer.
     */
    private fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.mNameTxt) != null }
    private fun names() = rows().map { texts(it)[0] }
    /**
     * The third text is the distance; a row without one gives an empty string, as when no fix is
     * known.
     */
    private fun distances() = rows().map { texts(it).getOrElse(2) { "" } }

    /** Scrolls to the list's end, which asks for the next page, and waits for it to come. */
    private fun scrollToEnd(count: Int) {
        // Scrolling to the last adapter item, the footer, asks for the next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // count is the number of shops expected once the page has come, e.g. 12 for the second 广东省
        // page.
        waitUntil { list.adapter!!.itemCount - 1 >= count }
        list.scrollToPosition(0)
        idle()
    }

    /**
     * Scrolls one position at a time and gathers names in first-seen order; the linked set drops a
     * row seen from several positions.
     */
    private fun shopNames(): List<String> {
        val count = list.adapter!!.itemCount - 1
        val seen = linkedSetOf<String>()
        for (i in 0 until count) {
            list.scrollToPosition(i)
            idle()
            seen += names()
        }
        list.scrollToPosition(0)
        return seen.toList()
    }

    /**
     * Opens the menu behind button, taps the entry equal to choice and returns all entries in menu
     * order.
     */
    private fun pick(button: Int, choice: String): List<String> {
        shops.findViewById<View>(button).performClick()
        idle()
        val popup = shadowOf(app).latestPopupWindow
        val menu = popup.contentView.findList()!!
        val choices = (0 until menu.adapter.count).map { menu.adapter.getItem(it).toString() }
        // A choice not in the menu gives -1, and getChildAt(-1) returns null.
        val at = choices.indexOf(choice)
        menu.performItemClick(menu.getChildAt(at), at, at.toLong())
        assertFalse(popup.isShowing)
        idle()
        return choices
    }

    private fun View.findList(): ListView? = this as? ListView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { g.getChildAt(it).findList() }.firstOrNull() }

    /** The device's last known GPS fix, as the location service would report it. */
    private fun setLocation(lat: Double, lng: Double) {
        // Both location permissions are granted and GPS is marked enabled before the fix is set,
        // so a read of the last known location finds it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
        })
    }

    @Test
    fun listPagesOnScroll() {
        openShops()
        // The first page holds 10 shops, the adapter count minus the footer.
        assertEquals(10, list.adapter!!.itemCount - 1)
        assertEquals(listOf("盐味生活·天河店", "广州市天河区天河路385号"), texts(rows()[0]))
        // the second page fails, and the footer's retry asks for it again
        failThenRetry(list)
        // After the retry all 14 shops are loaded and the footer, at position 14, shows the end
        // text.
        waitUntil { list.adapter!!.itemCount - 1 == 14 }
        list.scrollToPosition(14)
        idle()
        assertTrue(texts(list).contains("没有更多了"))
        assertEquals("盐味生活·春熙路店", names().last())
    }

    @Test
    fun searchByName() {
        openShops()
        shops.findViewById<View>(R.id.mSearchBtn).performClick()
        idle()
        // A search with an empty box still shows the first 10 shops.
        assertEquals(10, list.adapter!!.itemCount - 1)
        shops.findViewById<EditText>(R.id.mSearchEt).setText("北京路")
        shops.findViewById<View>(R.id.mSearchBtn).performClick()
        waitUntil { names() == listOf("盐味生活·北京路店") }
    }

    @Test
    fun regionMenusFilterAndPageWithinTheRegion() {
        openShops()
        // no province yet: the city and area menus don't open
        shops.findViewById<View>(R.id.mCityBtn).performClick()
        shops.findViewById<View>(R.id.mAreaBtn).performClick()
        idle()
        // Null because no popup was shown in this test.
        assertNull(shadowOf(app).latestPopupWindow)

        assertEquals(listOf("广东省", "四川省"), pick(R.id.mProvBtn, "广东省"))
        // 广东省 gives a first page of 10 without the Sichuan shop; scrolling to the end loads the
        // last 2.
        waitUntil { list.adapter!!.itemCount - 1 == 10 && !names().contains("盐味生活·武侯店") }
        scrollToEnd(12)
        assertEquals(12, list.adapter!!.itemCount - 1)
        assertTrue(shopNames().none { it == "盐味生活·武侯店" || it == "盐味生活·春熙路店" })

        assertEquals(listOf("广州市", "深圳市"), pick(R.id.mCityBtn, "深圳市"))
        waitUntil { list.adapter!!.itemCount - 1 == 5 }
        assertEquals(listOf("南山区", "福田区"), pick(R.id.mAreaBtn, "福田区"))
        waitUntil { names() == listOf("盐味生活·车公庙店", "盐味生活·华强北店") }
        // Each region button now shows the name chosen from its menu.
        assertEquals(listOf("广东省", "深圳市", "福田区"), listOf(R.id.mProvBtn, R.id.mCityBtn, R.id.mAreaBtn).map { texts(shops.findViewById(it))[0] })
        // a new province clears the city and the area
        pick(R.id.mProvBtn, "四川省")
        waitUntil { names() == listOf("盐味生活·武侯店", "盐味生活·春熙路店") }
        // The city and area buttons fall back to their placeholders 市 and 区/县.
        assertEquals(listOf("四川省", "市", "区/县"), listOf(R.id.mProvBtn, R.id.mCityBtn, R.id.mAreaBtn).map { texts(shops.findViewById(it))[0] })
    }

    @Test
    fun nearMeSortsByDistance() {
        setLocation(22.5440, 114.0850)
        openShops()
        val near = shops.findViewById<View>(R.id.mNearBtn)
        // The near button starts unselected on this first start even though a fix exists.
        assertFalse(near.isSelected)
        // The fix is stored as lat,lng in Double's text form, so 22.5440 becomes 22.544.
        assertEquals("22.544,114.085", SPUtils.getInstance().getString("loc_latlng"))
        near.performClick()
        waitUntil { names().firstOrNull() == "盐味生活·华强北店" }
        assertTrue(near.isSelected)
        assertEquals(listOf("盐味生活·华强北店", "盐味生活·车公庙店"), names().take(2))
        // The two nearest rows read 111m and 6.1km, so both units appear in the list.
        assertEquals(listOf("111m", "6.1km"), distances().take(2))
        // A second tap turns near me off: the default order returns and rows show no distance.
        near.performClick()
        waitUntil { names().firstOrNull() == "盐味生活·天河店" }
        assertEquals("", distances()[0])

        // the next start finds the cached fix and opens near me at once
        openShops()
        assertTrue(shops.findViewById<View>(R.id.mNearBtn).isSelected)
        assertEquals("盐味生活·华强北店", names()[0])
    }

    @Test
    fun rowOpensShopDetail() {
        // This fix becomes the route's origin, written as 23.13,113.32.
        setLocation(23.1300, 113.3200)
        openShops()
        // The third row is the shop with id 3.
        rows()[2].performClick()
        val intent = nextStarted()!!
        assertEquals(3, intent.getIntExtra("id", 0))
        val detail = launch(intent)
        waitUntil { texts(detail.findViewById(R.id.mNameTxt)).isNotEmpty() }
        assertTrue(screen(detail).containsAll(listOf("盐味生活·北京路店", "020-38880003", "广州市越秀区北京路168号")))
        // The shop's description reaches the WebView as HTML data, not as a URL.
        assertEquals("<p style=\"color:#666\">营业时间 9:00-22:00。</p>", shadowOf(detail.findViewById<WebView>(R.id.mWebView)).lastLoadDataWithBaseURL.data)
        val map = detail.findViewById<MapView>(R.id.mMap).map
        assertEquals(1, map.overlays.size)
        // The map is centred on the shop's latitude with zoom 13 and one overlay.
        assertEquals(23.1253, map.center.latitude, 1e-6)
        assertEquals(13f, map.zoom)

        detail.findViewById<View>(R.id.mTelBtn).performClick()
        nextStarted()!!.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:020-38880003", it.data.toString()) }

        detail.findViewById<View>(R.id.mNavBtn).performClick()
        confirmRoute()
        val route = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, route.action)
        // Origin is the device fix and destination the shop, both as latlng: pairs in the data
        // URI.
        assertTrue(route.dataString!!, route.dataString!!.contains("origin=latlng:23.13,113.32|") && route.dataString!!.contains("destination=latlng:23.1253,113.27|"))
    }

    @Test
    fun noLocationYet() {
        openShops()
        // No fix was set in this test, so the stored value is empty.
        assertEquals("", SPUtils.getInstance().getString("loc_latlng"))
        shops.findViewById<View>(R.id.mNearBtn).performClick()
        idle()
        // Near me still turns on, but with no fix the default order stays and the first row shows
        // no distance.
        assertTrue(shops.findViewById<View>(R.id.mNearBtn).isSelected)
        assertEquals("盐味生活·天河店", names()[0])
        assertEquals("", distances()[0])

        rows()[0].performClick()
        val detail = launch(nextStarted()!!)
        waitUntil { texts(detail.findViewById(R.id.mNameTxt)).isNotEmpty() }
        detail.findViewById<View>(R.id.mAddrTxt).performClick()
        confirmRoute()
        // With no fix the confirmed route starts nothing and the detail stays open.
        assertNull(nextStarted())
        assertFalse(detail.isFinishing)
    }

    /**
     * Fails unless the latest dialog asks the Baidu Maps question and closes once 确定 is tapped.
     */
    private fun confirmRoute() {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("是否跳转百度地图导航？"))
        viewWithText(dialog.window!!.decorView, "确定")!!.performClick()
        assertFalse(dialog.isShowing)
    }
}
