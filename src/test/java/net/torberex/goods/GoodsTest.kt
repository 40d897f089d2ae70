/*
 * Robolectric tests that drive the goods screens of the app, with a screen height tall enough that
 * whole lists lay out without scrolling. Each test starts a screen, acts as a user by tapping
 * views and setting text, waits until the expected text appears, and checks which activity the app
 * starts next with which extras. Server state is read back through direct form POSTs made as user
 * 1, so each test checks what was stored and not only what is shown. The private helpers below
 * find views by id or text, read list titles and toasts, and open pages of pagers.
 */
package net.torberex.goods

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shizhefei.view.coolrefreshview.CoolRefreshView
import com.umeng.socialize.ShareAction
import com.zhy.view.flowlayout.TagFlowLayout
import net.torberex.common.widgets.HeaderBar
import net.torberex.goods.bean.Goods
import net.torberex.provider.AppRouter
import net.torberex.saltmall.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import ren.qinc.numberbutton.NumberButton
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** A tall screen, so whole lists show without scrolling. */
@Config(qualifiers = "h1600dp")
class GoodsTest : AppTest() {

    /** Taps a view as a finger would: the nearest view (itself or a parent) that takes clicks. */
    private fun tap(view: View?) {
        // The search climbs through parents until it finds one with a click listener, since a
        // label's listener often sits on its row container. A view with no clicking ancestor ends
        // in a cast exception at the top of the tree.
        var v: View = view!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        idle()
    }

    /**
     * On failure, the message lists every text found under root, so a missing label shows what was
     * there instead.
     */
    private fun tapText(root: View, text: String) = tap(viewWithText(root, text) ?: throw AssertionError("no '$text' in ${texts(root)}"))

    /** Waits until every text shows under root. */
    private fun waitFor(root: () -> View, vararg text: String) = try {
        // root is a lambda, so every check and the failure message look the view up again instead
        // of holding a stale one.
        waitUntil { text.all { viewWithText(root(), it) != null } }
    } catch (e: AssertionError) {
        throw AssertionError("waiting for ${text.toList()} in ${texts(root())}")
    }

    /**
     * Returns null when no toast has been shown yet.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.let { (it.view as TextView).text.toString() }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /**
     * Reads the adapter's data rather than the visible rows, so items scrolled off screen count
     * too; every item must be a Goods.
     */
    private fun titles(list: RecyclerView): List<String> = (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as Goods).title }

    /** Opens the screen the app started last, checking it is the expected one. */
    private fun open(cls: Class<*>): Activity {
        // Fails if nothing was started or if the started activity is a different one.
        val intent = nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        return launch(intent)
    }

    /**
     * Stores user 1 under "user_id", which is the id the api helper below also sends.
     */
    private fun login() = SPUtils.getInstance().put("user_id", 1)

    /**
     * view is null until the fragment has created its view, so the page must already have been
     * laid out.
     */
    private fun page(pager: ViewPager, i: Int): View = (pager.adapter as FragmentStatePagerAdapter).getItem(i).view!!

    /** The HTML a web view shows: loadData (not base64) reads its data as a URL, whose '#' ends the page. */
    private fun shownHtml(web: WebView): String = shadowOf(web).lastLoadDataWithBaseURL?.data ?: shadowOf(web).lastLoadData.data.substringBefore('#')

    /** What the server answers user 1 (the read-back). */
    private fun api(path: String, vararg p: Pair<String, Any>): JsonObject {
        // The leading '/' is trimmed so that path joins straight onto the server URL.
        val c = URL(server.url() + path.trimStart('/')).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // Builds a form body with each value URL-encoded and user_id appended, e.g.
        // "pro_id=1&user_id=1".
        c.outputStream.use { o -> o.write((p.toList() + ("user_id" to 1)).joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }.toByteArray()) }
        // Only the response's "data" object is returned; a body without one would fail here.
        return JsonParser().parse(c.inputStream.reader().readText()).asJsonObject.getAsJsonObject("data")
    }

    private fun detail(gid: Int): Activity {
        AppRouter.gotoGoodsDetail(gid)
        val a = open(net.torberex.goods.ui.activity.GoodsDetailActivity::class.java)
        // Waits for both the button label and a non-empty name, so the screen has its data and not
        // just its layout.
        waitUntil { viewWithText(a.window.decorView, "加入购物车") != null && a.v<TextView>(R.id.mNameTxt).text.isNotEmpty() }
        return a
    }

    /**
     * Tapping a category on the home page switches to tab 1 with that category selected in the top
     * list. A different top pick replaces the sub list and clears the old selection, and a sub
     * pick opens a goods list filtered to it.
     */
    @Test
    fun categoriesTabFollowsHomePickAndOpensGoodsList() {
        val main = launchApp()
        val home = page(main.v(R.id.mViewPager), 0)
        waitUntil { viewWithText(home, "粮油") != null }
        tapText(home, "粮油")
        val top = main.v<RecyclerView>(R.id.mTopList)
        val sub = main.v<RecyclerView>(R.id.mSubList)
        waitUntil { texts(sub) == listOf("大米", "食用油") }
        // each sub-category shows the server's picture
        waitUntil { (0 until sub.childCount).all { sub.getChildAt(it).findViewById<ImageView>(R.id.mImg).drawable != null } }
        assertEquals(1, main.v<ViewPager>(R.id.mViewPager).currentItem)
        assertTrue(viewWithText(top, "粮油")!!.isSelected)
        tapText(top, "调味品")
        assertEquals(listOf("酱油", "醋", "料酒"), texts(sub))
        assertFalse(viewWithText(top, "粮油")!!.isSelected)
        tapText(sub, "醋")
        val list = open(net.torberex.goods.ui.activity.GoodsListActivity::class.java)
        waitUntil { titles(list.v(R.id.mGoodsList)) == listOf("山西老陈醋") }
    }

    @Test
    fun goodsListSortsFlipPagesRefreshesAndOpensDetail() {
        AppRouter.gotoGoodsList()
        val a = open(net.torberex.goods.ui.activity.GoodsListActivity::class.java)
        val list = a.v<RecyclerView>(R.id.mGoodsList)
        // The first page holds 10 goods; scrolling to the end loads a second page with exactly one
        // more.
        waitUntil { titles(list).size >= 10 }
        assertEquals("东北黑木耳", titles(list)[0])
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { titles(list).size == 11 }
        assertEquals("精制碘盐", titles(list)[10])
        // price: highest first, a second tap flips to lowest first (the flash-sale price counts)
        tap(a.v(R.id.mSortJGBtn))
        waitUntil { titles(list)[0] == "压榨花生油" }
        tap(a.v(R.id.mSortJGBtn))
        waitUntil { titles(list)[0] == "精制碘盐" }
        assertEquals("日晒海盐", titles(list)[1])
        tap(a.v(R.id.mSortXLBtn))
        // The sales sort puts "精制碘盐" first and "特级生抽" second.
        waitUntil { titles(list)[0] == "精制碘盐" && titles(list)[1] == "特级生抽" }
        // pull to refresh reloads page 1 in the same order
        a.v<CoolRefreshView>(R.id.mRefreshView).setRefreshing(true)
        waitUntil { !a.v<CoolRefreshView>(R.id.mRefreshView).isRefreshing }
        assertEquals("精制碘盐", titles(list)[0])
        list.scrollToPosition(0)
        waitUntil { viewWithText(list, "精制碘盐") != null }
        // The rows show the sales and review counts from the server.
        assertTrue(texts(list).containsAll(listOf("销售:320", "评价:1")))
        tapText(list, "精制碘盐")
        // A row tap starts the detail screen with that goods' gid, here 1.
        assertEquals(1, nextStarted()!!.getIntExtra("gid", 0))
    }

    /**
     * A blank search starts nothing. A keyword opens a list filtered by it and keeps the keyword
     * in history, newest first, and re-searching a keyword from history moves it to the front.
     */
    @Test
    fun searchOpensListWithKeywordAndKeepsHistory() {
        AppRouter.gotoGoodsList()
        val list = open(net.torberex.goods.ui.activity.GoodsListActivity::class.java)
        tap(list.v(R.id.mSearchBtn))
        var search = open(net.torberex.goods.ui.activity.SearchGoodsActivity::class.java)
        tap(search.v(R.id.mSearchBtn))
        // The field is still empty here, so search returns before routing.
        assertNull(nextStarted())
        search.v<EditText>(R.id.mSearchEt).setText("盐")
        tap(search.v(R.id.mSearchBtn))
        val found = open(net.torberex.goods.ui.activity.GoodsListActivity::class.java)
        waitUntil { titles(found.v(R.id.mGoodsList)).size == 4 }
        // The four matches fit on one page, so the list shows its end label.
        waitFor({ found.v(R.id.mGoodsList) }, "没有更多了") // one page in all: paging ends there
        assertEquals("盐", found.v<TextView>(R.id.mSearchText).text.toString())
        assertTrue(titles(found.v(R.id.mGoodsList)).all { it.contains("盐") })
        search.v<EditText>(R.id.mSearchEt).setText("醋")
        tap(search.v(R.id.mSearchBtn))
        // The goods list started for this second search is not checked.
        nextStarted()
        // A fresh instance reads the history back from storage, so the order checked comes from
        // what was saved, not from the old screen.
        search = launch(Intent(search, net.torberex.goods.ui.activity.SearchGoodsActivity::class.java))
        assertEquals(listOf("醋", "盐"), texts(search.v(R.id.mHistoryRoot)))
        tapText(search.v(R.id.mHistoryRoot), "盐")
        assertEquals("盐", nextStarted()!!.getStringExtra("keyword"))
        // The history tap also redraws the rows, now with "盐" first.
        assertEquals(listOf("盐", "醋"), texts(search.v(R.id.mHistoryRoot)))
    }

    /**
     * Logged in, the detail screen shows the goods' stats, content and reviews on three pages.
     * Share carries the name. Collect and uncollect are each confirmed on the server, and the home
     * button routes to MainActivity with index 0.
     */
    @Test
    fun goodsDetailTabsShareHomeAndCollectReadBack() {
        login()
        val a = detail(1)
        val root = a.window.decorView
        assertEquals("精制碘盐", a.v<TextView>(R.id.mNameTxt).text.toString())
        assertTrue(screen(a).containsAll(listOf("销量：320", "商品评价：1", "快递：0.00", "400g")))
        a.v<ViewPager>(R.id.mViewPager).currentItem = 1
        idle()
        // The content page's web view must show the description text once the second page has been
        // shown.
        val web = page(a.v(R.id.mViewPager), 1).findViewById<WebView>(R.id.mWebView)
        assertTrue(shownHtml(web).contains("颗粒细腻"))
        a.v<ViewPager>(R.id.mViewPager).currentItem = 2
        waitFor({ root }, "盐很细，做菜好用。")
        assertTrue(screen(a).contains("400g x2"))
        a.v<ViewPager>(R.id.mViewPager).currentItem = 0
        idle()
        tap(a.v(R.id.mShareBtn))
        assertEquals("精制碘盐", ShareAction.getLastOpened().media.title)
        tap(a.v(R.id.mCollectBtn))
        waitUntil { toast() == "收藏成功" }
        // The collection record for goods 1 is kept so that its own id can be checked as gone
        // after the second tap.
        val collected = api("/app/user/user_product", "page" to 1).getAsJsonArray("list").map { it.asJsonObject }.first { it["pro_id"].asInt == 1 }
        assertEquals(true, api("/app/product/product_info", "pro_id" to 1)["pro_is_collect"].asBoolean)
        tap(a.v(R.id.mCollectBtn))
        waitUntil { toast() == "已取消收藏" }
        assertFalse(api("/app/user/user_product", "page" to 1).getAsJsonArray("list").any { it.asJsonObject["id"] == collected["id"] })
        tap(a.v(R.id.mHomeBtn))
        val main = nextStarted()!!
        assertEquals("net.torberex.saltmall.MainActivity", main.component!!.className)
        // The default of -1 makes sure the extra was really set to 0 rather than missing.
        assertEquals(0, main.getIntExtra("index", -1))
    }

    /**
     * Goods 12 is off shelf: a toast appears, and the screen is finishing once the clock has moved
     * on one second.
     */
    @Test
    fun offShelfGoodsDetailSaysSoAndCloses() {
        AppRouter.gotoGoodsDetail(12)
        val a = open(net.torberex.goods.ui.activity.GoodsDetailActivity::class.java)
        waitUntil { toast() == "该商品已下架" }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        idle()
        assertTrue(a.isFinishing)
    }

    /**
     * Adding to cart while logged out opens login. Logged in, the spec sheet starts on the first
     * spec, caps the count at the chosen spec's stock, and keeps a spec chosen when it is tapped
     * again. Both add to cart and buy now then reach the server with the chosen spec and count.
     */
    @Test
    fun specDialogCapsAtStockKeepsOneSpecAndAddsToCartOrBuysNow() {
        val a = detail(1)
        tap(a.v(R.id.mAddToCartBtn))
        assertTrue(nextStarted()!!.component!!.className.endsWith("LoginActivity"))
        login()
        tap(a.v(R.id.mAddToCartBtn))
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        val flow = sheet.findViewById<TagFlowLayout>(R.id.mSpecFlow)
        val count = sheet.findViewById<NumberButton>(R.id.mNumberBtn)
        assertEquals(setOf(0), flow.selectedList)
        tapText(flow, "400g×5袋")
        assertTrue(texts(sheet).containsAll(listOf("库存:80", "已选: 400g×5袋")))
        count.setCurrentNumber(500)
        // Setting 500 is capped to the stock of 80 shown for the chosen spec.
        assertEquals(80, count.number)
        tapText(flow, "400g×5袋") // tapping the chosen spec again keeps it chosen
        // Index 1 is the second spec; a second tap on it must not clear the selection.
        assertEquals(setOf(1), flow.selectedList)
        count.setCurrentNumber(3)
        tap(sheet.findViewById(R.id.mOkBtn))
        waitUntil { toast() == "已加入购物车" }
        assertEquals("400g×5袋    数量:3", a.v<TextView>(R.id.mSpecTxt).text.toString())
        // a spec tapped in a sheet closed unconfirmed; reopened, a tap on the chosen spec keeps it
        tap(a.v(R.id.mSpecBtn))
        tapText(ShadowDialog.getLatestDialog().window!!.decorView.findViewById(R.id.mSpecFlow), "400g")
        ShadowDialog.getLatestDialog().onBackPressed()
        tap(a.v(R.id.mSpecBtn))
        val again = ShadowDialog.getLatestDialog().window!!.decorView
        // The reopened sheet must still treat "400g×5袋" as chosen, so this tap keeps it and OK
        // leaves the summary unchanged.
        tapText(again.findViewById(R.id.mSpecFlow), "400g×5袋")
        tap(again.findViewById(R.id.mOkBtn))
        assertEquals("400g×5袋    数量:3", a.v<TextView>(R.id.mSpecTxt).text.toString())
        // single() requires exactly one cart line, holding the spec and count last confirmed.
        val cart = api("/app/order/cart").getAsJsonArray("list").single().asJsonObject
        assertEquals(listOf("400g×5袋", "3"), listOf(cart["gg_name"].asString, cart["num"].asString))
        tap(a.v(R.id.mBuyBtn))
        tap(ShadowDialog.getLatestDialog().window!!.decorView.findViewById(R.id.mOkBtn))
        // Buy now must start the order confirm screen with type 2, and the server's type-2 order
        // info must hold the count 3.
        waitUntil { nextStarted()?.let { it.component!!.className.endsWith("OrderConfirmActivity") && it.getIntExtra("type", 0) == 2 } == true }
        assertEquals(3, api("/app/order/order_cart_info", "type" to 2).getAsJsonArray("list")[0].asJsonObject["num"].asInt)
    }

    /**
     * Of the four coupons on goods 1, the first three already show as taken. Claiming the fourth
     * relabels its row and adds it to the user's coupons on the server.
     */
    @Test
    fun couponClaimMarksTakenAndShowsInMyCoupons() {
        login()
        val a = detail(1)
        waitUntil { a.v<View>(R.id.mTicketBtn).isShown }
        assertEquals(listOf("满50减5", "满100减15", "满200减30", "满30减3"), texts(a.v(R.id.mTicketRoot)))
        tap(a.v(R.id.mTicketBtn))
        val pop = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<RecyclerView>(R.id.list)
        // With item animations off, the rows are rebound in place, so the child at index 3 is
        // still the claimed coupon.
        pop.itemAnimator = null
        idle()
        val rows = (0 until pop.childCount).map { pop.getChildAt(it) }
        assertEquals(listOf("已领", "已领", "已领", "领取"), rows.map { it.findViewById<TextView>(R.id.mTypeName).text.toString() })
        tap(rows[3].findViewById(R.id.mRightRoot))
        waitUntil { toast() == "领取成功" }
        assertEquals("已领", pop.getChildAt(3).findViewById<TextView>(R.id.mTypeName).text.toString())
        // The claimed coupon is found on the server by its man_money of 30.
        assertTrue(api("/app/user/user_ticket", "type" to 0, "page" to 1).getAsJsonArray("list").any { it.asJsonObject["man_money"].asString == "30" })
    }

    /**
     * The collect list marks off-shelf goods, shows a toast for them and opens nothing, while
     * other goods open by gid. The header's right text switches edit mode, which shows the delete
     * buttons, and a delete is confirmed on the server.
     */
    @Test
    fun collectListEditsDeletesAndSaysOffShelf() {
        login()
        val main = launchApp()
        tapText(main.window.decorView, "我的收藏")
        val a = open(net.torberex.goods.ui.activity.CollectListActivity::class.java)
        val list = a.v<RecyclerView>(R.id.mList)
        waitUntil { titles(list) == listOf("井矿盐（已下架）", "日晒海盐") }
        tapText(list, "井矿盐（已下架）")
        assertEquals("该商品已下架", toast())
        assertNull(nextStarted())
        tapText(list, "日晒海盐")
        assertEquals(2, nextStarted()!!.getIntExtra("gid", 0))
        val edit = a.v<HeaderBar>(R.id.headerBar).rightView
        assertFalse(list.getChildAt(0).findViewById<View>(R.id.mDelBtn).isShown)
        tap(edit)
        assertEquals("完成", edit.text.toString())
        tap(list.getChildAt(0).findViewById(R.id.mDelBtn))
        waitUntil { titles(list) == listOf("日晒海盐") }
        // After the first row is deleted, the server keeps only goods 2.
        assertEquals(listOf(2), api("/app/user/user_product", "page" to 1).getAsJsonArray("list").map { it.asJsonObject["pro_id"].asInt })
        tap(edit)
        assertEquals("编辑", edit.text.toString())
    }

    @Test
    @Config(qualifiers = "h470dp")
    fun collectListRetriesAFailedPage() {
        login()
        // Ten new collections on top of the two already present make 12, more than the first page
        // of 10.
        listOf(1, 3, 4, 5, 6, 7, 8, 9, 10, 11).forEach { api("/app/user/user_add_pro", "pro_id" to it) }
        val a = launch(Intent(RuntimeEnvironment.getApplication(), net.torberex.goods.ui.activity.CollectListActivity::class.java))
        val list = a.v<RecyclerView>(R.id.mList)
        waitUntil { titles(list).size == 10 }
        failThenRetry(list)
        waitUntil { titles(list).size == 12 }
        // The two earlier collections come last after the retried page, behind goods 1.
        assertEquals(listOf("精制碘盐", "井矿盐（已下架）", "日晒海盐"), titles(list).takeLast(3))
    }

    /**
     * Goods 10's content has a '#' in an inline style, and text after it must show on both the
     * first and the second page.
     */
    @Test
    fun goodsDetailShowsContentWithAHash() {
        val a = detail(10) // its content's inline style has a '#'
        val pager = a.v<ViewPager>(R.id.mViewPager)
        pager.currentItem = 1
        idle()
        assertTrue(listOf(page(pager, 0), page(pager, 1)).all { shownHtml(it.findViewById(R.id.mWebView)).contains("山林野生") })
    }

    /**
     * The home banner opens the flash-sale screen. Its two tabs show each session's name and
     * state, page 0 lists goods with stock and both prices, and both the page's image and a row
     * open details by gid. Page 1 loads the other session's goods.
     */
    @Test
    fun flashSaleTabsHeaderAndGoods() {
        val main = launchApp()
        waitUntil { main.findViewById<View?>(R.id.mActImg2)?.isShown == true }
        tap(main.v(R.id.mActImg2))
        val a = open(net.torberex.goods.ui.activity.RobActivity::class.java)
        val tabs = a.v<TabLayout>(R.id.tabLayout)
        waitUntil { tabs.tabCount == 2 }
        assertEquals(listOf("限时秒杀·正在抢\n抢购中", "晚间秒杀·即将开始\n即将开始"), (0 until 2).map { (tabs.getTabAt(it)!!.customView as TextView).text.toString() })
        val pager = a.v<ViewPager>(R.id.mViewPager)
        fun page(i: Int) = page(pager, i)
        waitFor({ page(0) }, "日晒海盐")
        assertTrue(texts(page(0)).containsAll(listOf("剩余：20件", "¥5.90  ¥8.80", "压榨花生油")))
        tap(page(0).findViewById(R.id.mActImg1))
        assertEquals(1, nextStarted()!!.getIntExtra("gid", 0))
        tapText(page(0), "日晒海盐")
        assertEquals(2, nextStarted()!!.getIntExtra("gid", 0))
        pager.currentItem = 1
        waitFor({ page(1) }, "东北长粒香米")
    }

    /**
     * The home banner opens the group-buy list. It filters by keyword, and refreshing restores the
     * full list and empties the search field. A row opens the detail screen, which shows the group
     * size and content, shares and starts the order confirm screen with id 1. Once the first
     * group-buy has ended, its row drops and its open detail closes with a toast.
     */
    @Test
    fun groupBuySearchDetailBuyAndEndedCountdown() {
        val main = launchApp()
        waitUntil { main.findViewById<View?>(R.id.mActImg1)?.isShown == true }
        tap(main.v(R.id.mActImg1))
        val a = open(net.torberex.goods.ui.activity.TGActivity::class.java)
        val list = a.v<RecyclerView>(R.id.mList)
        waitFor({ list }, "野生干香菇", "特级生抽")
        // The row shows how many people are still missing, the group size and both prices.
        assertTrue(texts(list).containsAll(listOf("还差2人即可成团", "（3人团）", "¥19.90  ¥29.90")))
        a.v<EditText>(R.id.mSearchEt).setText("生抽")
        tap(a.v(R.id.mSearchBtn))
        waitUntil { viewWithText(list, "野生干香菇") == null && viewWithText(list, "特级生抽") != null }
        a.v<CoolRefreshView>(R.id.mRefreshView).setRefreshing(true)
        waitUntil { viewWithText(list, "野生干香菇") != null }
        // After the refresh, the search field is empty again.
        assertEquals("", a.v<EditText>(R.id.mSearchEt).text.toString())
        tapText(list, "野生干香菇")
        val d = open(net.torberex.goods.ui.activity.TGDetailActivity::class.java)
        waitUntil { d.v<TextView>(R.id.mNameTxt).text.toString() == "野生干香菇" }
        assertTrue(screen(d).containsAll(listOf("还差2人即可成团", "（3人团）")))
        assertTrue(shownHtml(d.v(R.id.mWebView)).contains("山林野生")) // the content's style has a '#'
        tap(d.v(R.id.mShareBtn))
        assertEquals("野生干香菇 3人团", ShareAction.getLastOpened().media.title)
        tap(d.v(R.id.mBuyBtn))
        val confirm = nextStarted()!!
        // The extra is compared as text alongside the class name, so one assertion checks both.
        assertEquals(listOf("net.torberex.order.ui.order.TGOrderConfirmActivity", "1"), listOf(confirm.component!!.className, "${confirm.getIntExtra("id", 0)}"))
        // two days on, the first group-buy has ended: its row drops and its detail closes
        ShadowSystemClock.advanceBy(Duration.ofHours(49))
        idle()
        assertEquals(null, viewWithText(list, "野生干香菇"))
        assertTrue(viewWithText(list, "特级生抽") != null)
        assertEquals("团购已结束", toast())
        assertTrue(d.isFinishing)
    }
}
