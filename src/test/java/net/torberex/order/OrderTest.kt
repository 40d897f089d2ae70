/*
 * Top-level helpers shared by the order tests, plus Robolectric tests of the cart, order confirm
 * with coupon, points and pay type, group-buy confirm, payment, the order list and detail actions,
 * and the address book. The helpers tap views, read the latest toast or dialog, scroll
 * RecyclerView rows into view, and call the backend directly as user 1 through api to seed data
 * and read results; orders and status are built on api. Most tests pair a UI step with a server
 * check, such as tapping cancel and then reading order_status. RxPay's test answer is reset to
 * false after each test, so paying fails unless a test sets it to true.
 */
package net.torberex.order

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.teldetro.sdk.rxpay.RxPay
import net.torberex.order.ui.address.AddressEditActivity
import net.torberex.order.ui.address.AddressListActivity
import net.torberex.order.ui.order.OrderConfirmActivity
import net.torberex.order.ui.order.OrderDetailActivity
import net.torberex.order.ui.order.OrderListActivity
import net.torberex.order.ui.order.OrderPayActivity
import net.torberex.order.ui.order.TGOrderConfirmActivity
import net.torberex.goods.getEditText
import net.torberex.goods.ui.activity.GoodsCartActivity
import net.torberex.goods.ui.activity.TGDetailActivity
import net.torberex.provider.AppRouter
import net.torberex.saltmall.AppTest
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ren.qinc.numberbutton.NumberButton

// Helpers shared with AfterSalesTest.

/** Calls the backend as user 1 (to set up or read back state), returning `data`. */
fun AppTest.api(path: String, vararg p: Pair<String, Any>): JsonObject {
    // user_id 1 is added first and the caller's pairs are appended after it, each converted with
    // toString, so a caller passing user_id adds a second field rather than replacing it.
    val form = FormBody.Builder().add("user_id", "1")
    p.forEach { form.add(it.first, it.second.toString()) }
    // Paths are written without a leading slash and appended directly to server.url(); each call
    // runs synchronously on the test thread with a new client.
    val body = OkHttpClient().newCall(Request.Builder().url(server.url() + path).post(form.build()).build()).execute().body()!!.string()
    val json = JsonParser().parse(body).asJsonObject
    // Any non-zero code fails the test with the raw body as the message; a body with no code field
    // throws instead.
    assertEquals(body, 0, json["code"].asInt)
    return json.getAsJsonObject("data")
}

fun tap(v: View?) {
    assertNotNull(v)
    // isShown also needs every ancestor to be visible, so a view in a hidden tab or dialog fails
    // here instead of being clicked unseen.
    assertTrue("not shown: $v", v!!.isShown)
    v.performClick()
}

/**
 * Idling after the click runs the work the click posted to the main looper, so asserts that follow
 * see its effects.
 */
fun AppTest.tapIdle(v: View?) { tap(v); idle() }

fun AppTest.tapText(root: View, text: String) = tapIdle(viewWithText(root, text))

/**
 * Expects the latest toast's view to be a TextView; with no toast shown yet, the call throws.
 */
fun toast(): String = (ShadowToast.getLatestToast().view as TextView).text.toString()

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

/** Row [i], scrolled into view. */
fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)?.itemView ?: run {
    // Runs only when row i has no bound holder: it scrolls there and advances the main looper 50
    // ms so layout runs, and the second lookup then has to succeed or !! throws.
    scrollToPosition(i)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    findViewHolderForAdapterPosition(i)!!.itemView
}

/** Rows of data (the adapter's count also holds its load-more footer). */
fun RecyclerView.count() = (adapter as BaseQuickAdapter<*, *>).data.size

/** Picks item [index] in the app's single-choice sheet and presses OK. */
fun AppTest.choose(index: Int) {
    // The sheet is taken as the latest dialog, and idling lets its list lay out before a row is
    // tapped.
    val d = dialog()
    idle()
    tapIdle(d.findViewById<RecyclerView>(R.id.list).row(index))
    tapIdle(d.findViewById(R.id.ok))
}

/** Opens the user centre (MainActivity tab 4) as user 1 and taps the view [id] there. */
fun AppTest.fromUserCentre(id: Int): Activity {
    // Writes user 1 again, so this helper works even without the @Before login.
    SPUtils.getInstance().put("user_id", 1)
    val main = launchApp()
    // Switches the main screen to its "我的" tab before tapping the button.
    tapText(main.window.decorView, "我的")
    tapIdle(main.findViewById(id))
    // Launches whatever the tap started; if nothing was started, !! throws.
    return launch(nextStarted()!!)
}

/** The order list tab for status filter t (-1 all). */
fun Activity.orderList(t: Int): RecyclerView = (this as FragmentActivity).supportFragmentManager.fragments
    .first { it.arguments?.getInt("type") == t }.view!!.findViewById(R.id.mList)

/**
 * Reads only page 1 of filter t, so an order past the first page is missing here and status
 * reports it as -1.
 */
fun AppTest.orders(t: Int = -1) = api("app/user/order_list", "t" to t, "page" to 1).getAsJsonArray("order").map { it.asJsonObject }

/** Order status on the server (-1 once deleted). */
fun AppTest.status(id: Int) = orders().firstOrNull { it["id"].asInt == id }?.get("order_status")?.asInt ?: -1

/** User 1 logged in. */
fun AppTest.loginAs1() {
    // Only the stored user id is set; no login request is made.
    SPUtils.getInstance().put("user_id", 1)
}

/**
 * Taps "确定" in the latest dialog; this throws if that dialog has no window.
 */
fun AppTest.confirmDialog() = tapText(dialog().window!!.decorView, "确定")

class OrderTest : AppTest() {
    @Before
    fun login() = loginAs1()

    @After
    fun unpaid() {
        // Resets the pay answer that some tests set to true; with false, paying shows "支付失败", as
        // payUnpaidThenPaid checks.
        RxPay.setTestAnswer(false)
    }

    private fun started(type: Class<*>): Activity {
        // Fails if nothing was started or the started class is not type, then launches it.
        val intent = nextStarted()!!
        assertEquals(type.name, intent.component!!.className)
        return launch(intent)
    }

    /** An unpaid order of goods 8 (39.90 each) made through the server, as a confirm would. */
    private fun unpaidOrder(num: Int = 1): JsonObject {
        // Adds goods 8, spec 10, with type 2, asks order_result for the server's total with no
        // coupon or points, and posts that total back as order_money, so num 1 gives an order of
        // 39.90.
        api("app/order/cart_add", "pro_id" to 8, "gg_id" to 10, "num" to num, "type" to 2)
        val total = api("app/order/order_result", "type" to 2, "ticket_id" to 0, "point" to 0).getAsJsonObject("order")["total_order"].asString
        return api("app/order/order", "type" to 2, "ticket_id" to 0, "point" to 0, "order_money" to total, "address_id" to 1)
    }

    @Test
    fun cart() {
        // Seeds two cart lines: goods 1 with count 2 and goods 5 with count 1.
        api("app/order/cart_add", "pro_id" to 1, "gg_id" to 1, "num" to 2, "type" to 1)
        api("app/order/cart_add", "pro_id" to 5, "gg_id" to 6, "num" to 1, "type" to 1)
        // goods detail belongs to the goods helper: opened through its route
        AppRouter.gotoGoodsDetail(1)
        // The detail class is looked up by name, and started fails if the route opened any other
        // class.
        val detail = started(Class.forName("net.torberex.goods.ui.activity.GoodsDetailActivity"))
        tapIdle(detail.findViewById(R.id.mCartBtn))
        val cart = started(GoodsCartActivity::class.java)
        val list = cart.findViewById<RecyclerView>(R.id.mGoodsList)
        assertEquals(2, list.count())
        assertTrue(screen(cart).containsAll(listOf("精制碘盐", "特级生抽")))
        val total = cart.findViewById<TextView>(R.id.mTotalPrice)

        tapIdle(cart.findViewById(R.id.mSubmitBtn))
        // With no row selected, submitting starts nothing.
        assertNull("nothing selected: no request", nextStarted())

        // Prices are read from the rows, so the expected totals follow whatever the server sends.
        val price0 = (list.row(0).findViewById<TextView>(R.id.mPriceTxt)).text.toString().toDouble()
        val price1 = (list.row(1).findViewById<TextView>(R.id.mPriceTxt)).text.toString().toDouble()
        tapIdle(list.row(0).findViewById(R.id.mSelBtn))
        // Selecting row 0, count 2, gives 2 × price0, formatted with two decimals like the total
        // view.
        assertEquals(String.format("%.2f", 2 * price0), total.text.toString())
        // The "+" button raises row 0 to 3 units.
        tapText(list.row(0), "+")
        assertEquals(String.format("%.2f", 3 * price0), total.text.toString())
        // Select-all adds row 1's single unit: 3 × price0 + price1.
        tapIdle(cart.findViewById(R.id.mAllBtn))
        assertEquals(String.format("%.2f", 3 * price0 + price1), total.text.toString())

        // Deleting row 1 after confirming drops it from the list, from the total and from the
        // server cart.
        tapIdle(list.row(1).findViewById(R.id.mDelBtn))
        confirmDialog()
        assertEquals(1, list.count())
        assertEquals(String.format("%.2f", 3 * price0), total.text.toString())
        assertEquals(1, api("app/order/cart").getAsJsonArray("list").size())

        tapIdle(cart.findViewById(R.id.mSubmitBtn))
        val confirm = started(OrderConfirmActivity::class.java)
        // A checkout from the cart passes type 1 to confirm.
        assertEquals(1, confirm.intent.getIntExtra("type", 0))
        assertTrue(screen(confirm).containsAll(listOf("精制碘盐", "x3")))
    }

    @Test
    fun confirmWithCouponPointsAndPayType() {
        api("app/order/cart_add", "pro_id" to 8, "gg_id" to 10, "num" to 2, "type" to 2)
        // buy-now starts on the goods detail's spec dialog (goods helper): opened through the route
        AppRouter.gotoOrderConfirm(2)
        val confirm = started(OrderConfirmActivity::class.java)
        val shown = screen(confirm)
        assertTrue(shown.toString(), shown.containsAll(listOf("东北长粒香米", "x2", "张三    13800000000")))
        val total = confirm.findViewById<TextView>(R.id.mTotalPrice)
        // 2 × 39.90 = 79.80; endsWith is used because the total text carries a prefix.
        assertTrue(total.text.toString(), total.text.endsWith("¥79.80"))

        tapIdle(confirm.findViewById(R.id.mTicketBtn))
        // The first coupon, "满50减5", takes 5 off: 79.80 − 5 = 74.80.
        choose(0)
        assertEquals("满50减5", confirm.findViewById<TextView>(R.id.mTicketTxt).text.toString())
        assertTrue(total.text.toString(), total.text.endsWith("¥74.80"))
        tapIdle(confirm.findViewById(R.id.mScoreBtn))
        // The first points option takes 1.00 off: 74.80 → 73.80.
        choose(0)
        assertTrue(total.text.toString(), total.text.endsWith("¥73.80"))

        tapIdle(confirm.findViewById(R.id.mSubmitBtn))
        // With no pay type chosen, submit opens the pay type sheet instead of starting payment.
        assertNull("no pay type: the pay type sheet comes first", nextStarted())
        // The second sheet entry arrives as payType 2.
        choose(1)
        val pay = nextStarted()!!
        assertEquals(OrderPayActivity::class.java.name, pay.component!!.className)
        assertEquals(2, pay.getIntExtra("payType", 0))
        // The newest unpaid order carries the same order_cn as the pay intent's orderId and the
        // discounted 73.80.
        val order = orders(0).first()
        assertEquals(pay.getStringExtra("orderId"), order["order_cn"].asString)
        assertEquals("73.80", order["order_total_money"].asString)
        assertTrue(confirm.isFinishing)
    }

    @Test
    fun confirmWithoutAddressPicksOne() {
        // Removes address 1 so confirm opens with no address.
        api("app/user/address_del", "id" to 1)
        api("app/order/cart_add", "pro_id" to 8, "gg_id" to 10, "num" to 1, "type" to 2)
        AppRouter.gotoOrderConfirm(2)
        val confirm = started(OrderConfirmActivity::class.java)
        assertTrue(confirm.findViewById<View>(R.id.mNoAddrTxt).isShown)
        tapIdle(confirm.findViewById(R.id.mSubmitBtn))
        // Submitting without an address shows a toast and starts nothing.
        assertEquals("请选择一个收货地址", toast())
        assertNull(nextStarted())

        // A new default address is saved on the server before the picker opens, so it shows as row
        // 0 in the list.
        api("app/user/address_save", "id" to 0, "prov_id" to 3, "city_id" to 31, "area_id" to 311, "consignee" to "李四",
            "link_tel" to "13900000000", "street" to "人民南路1号", "is_default" to 1)
        tapIdle(confirm.findViewById(R.id.mAddrBtn))
        val pickIntent = nextStarted()!!
        // The address list is opened in select mode; tapping a row finishes it with a result.
        assertTrue(pickIntent.getBooleanExtra("isSelect", false))
        val list = launch(pickIntent) as AddressListActivity
        tapIdle(list.findViewById<RecyclerView>(R.id.mAddrList).row(0))
        assertTrue(list.isFinishing)
        // The list's result is handed to confirm under the same intent it was started with, as the
        // activities would pass it.
        shadowOf(confirm).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(list).resultIntent)
        idle()
        assertTrue(screen(confirm).contains("李四    13900000000"))

        tapIdle(confirm.findViewById(R.id.mPayBtn))
        // The first pay entry shows "支付宝" and is sent as payType 1.
        choose(0)
        assertEquals("支付宝", confirm.findViewById<TextView>(R.id.mPayTxt).text.toString())
        tapIdle(confirm.findViewById(R.id.mSubmitBtn))
        assertEquals(1, nextStarted()!!.getIntExtra("payType", 0))
        // One unit with no coupon or points costs 39.90.
        assertTrue(orders(0).first()["order_total_money"].asString == "39.90")
    }

    @Test
    fun groupBuyConfirm() {
        // the group-buy detail belongs to the goods helper: opened as its list opens it
        val detail = launch(android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), TGDetailActivity::class.java).putExtra("id", 1))
        tapIdle(detail.findViewById(R.id.mBuyBtn))
        val confirm = started(TGOrderConfirmActivity::class.java)
        val total = confirm.findViewById<TextView>(R.id.mTotalPrice)
        assertTrue(screen(confirm).toString(), screen(confirm).contains("张三    13800000000"))
        // 19.90 and 8.00 are shown, and they add up to the 27.90 total.
        assertTrue(screen(confirm).containsAll(listOf("¥19.90", "8.00")))
        assertTrue(total.text.toString(), total.text.endsWith("¥27.90"))
        // The group-buy confirm screen has no coupon button, so the lookup returns null.
        assertNull(confirm.findViewById(R.id.mTicketBtn))
        tapIdle(confirm.findViewById(R.id.mScoreBtn))
        choose(0)
        // Points take 1.00 off: 27.90 → 26.90.
        assertTrue(total.text.toString(), total.text.endsWith("¥26.90"))
        tapIdle(confirm.findViewById(R.id.mSubmitBtn))
        choose(0)
        val pay = nextStarted()!!
        assertEquals(OrderPayActivity::class.java.name, pay.component!!.className)
        // The order is matched by order_cn rather than taken first, since the list may hold other
        // unpaid orders.
        assertEquals("26.90", orders(0).first { it["order_cn"].asString == pay.getStringExtra("orderId") }["order_total_money"].asString)
    }

    @Test
    fun payUnpaidThenPaid() {
        val order = unpaidOrder()
        val list = fromUserCentre(R.id.mOrderDFK)
        // Tab 0 of the list holds unpaid orders.
        val rows = list.orderList(0)
        assertTrue(screen(list).contains("订单编号：" + order["order_cn"].asString))
        tapIdle(rows.row(0).findViewById(R.id.mOrderPayBtn))
        // The second pay entry opens a pay screen that shows "微信支付".
        choose(1)
        val pay = started(OrderPayActivity::class.java)
        assertTrue(screen(pay).containsAll(listOf(order["order_cn"].asString, "付款金额: 39.90", "微信支付")))

        // With the test answer false, paying shows a failure toast, starts nothing and leaves the
        // order at status 0.
        tapIdle(pay.findViewById(R.id.mPayBtn))
        assertEquals("支付失败", toast())
        assertNull(nextStarted())
        assertEquals(0, status(order["id"].asInt))

        // The pay answer and the server's paid mark are both set before the second tap, after
        // which the detail shows "待发货".
        RxPay.setTestAnswer(true)
        server.notifyPaid(order["order_cn"].asString)
        tapIdle(pay.findViewById(R.id.mPayBtn))
        assertEquals("支付成功", toast())
        val detail = started(OrderDetailActivity::class.java)
        assertTrue(pay.isFinishing)
        assertTrue(screen(detail).contains("待发货"))
    }

    @Test
    fun orderListTabsAndActions() {
        val unpaid = unpaidOrder()["id"].asInt
        val list = fromUserCentre(R.id.mOrderMoreBtn) as OrderListActivity
        val all = list.orderList(-1)
        // The new unpaid order plus the three seeded orders make 4 in the all tab, and each status
        // tab 0–3 then holds one.
        assertEquals(4, all.count())
        val tabs = listOf("全部订单", "待支付", "待发货", "待收货", "待评价")
        assertTrue(screen(list).containsAll(tabs))
        for (t in 0..3) {
            // The label at t + 1 is the tab whose fragment has type t, because label 0 is the all
            // tab.
            tapText(list.window.decorView, tabs[t + 1])
            assertEquals(1, list.orderList(t).count())
        }
        tapText(list.window.decorView, tabs[0])

        fun act(id: Int, btn: Int) {
            // act finds the row whose order number ends with that order's order_cn, reading
            // orders() on each call, so it does not depend on row order. It then taps, confirms
            // and idles for the list refresh.
            val pos = (0 until all.count()).first { (all.row(it).findViewById<TextView>(R.id.mOrderId)).text.endsWith(orders().first { o -> o["id"].asInt == id }["order_cn"].asString) }
            tapIdle(all.row(pos).findViewById(btn))
            confirmDialog()
            idle()
        }
        act(unpaid, R.id.mOrderCancelBtn)
        // Cancel gives status 8, receipt 3 and refund 9; a deleted order is gone from orders(), so
        // it reads -1 and the all tab loses a row.
        assertEquals(8, status(unpaid))
        act(1, R.id.mOrderRevBtn)
        assertEquals(3, status(1))
        act(3, R.id.mOrderPayBackBtn)
        assertEquals(9, status(3))
        act(2, R.id.mOrderDelBtn)
        assertEquals(-1, status(2))
        assertEquals(3, all.count())
        act(unpaid, R.id.mOrderDelBtn)
        assertEquals(-1, status(unpaid))
        assertEquals(2, all.count())
    }

    @Test
    fun orderListPages() {
        // 20 new orders plus the 3 seeded ones make 23, loaded in pages of 10.
        repeat(20) { unpaidOrder() }
        val list = fromUserCentre(R.id.mOrderMoreBtn)
        val all = list.orderList(-1)
        assertEquals(10, all.count())
        // When 10 rows are loaded, position 10 is the load-more footer, and scrolling to it asks
        // for page 2.
        all.row(10)
        waitUntil { all.count() == 20 }
        // The third page, with the last 3 orders, arrives only through a failure and a retry.
        failThenRetry(all)
        waitUntil { all.count() == 23 }
        // Position 23, past the data, is the footer, which now reads "没有更多了".
        assertEquals("没有更多了", (all.row(23) as TextView).text.toString())
        // a row bound again as it scrolls back into view keeps one divider between its goods
        assertEquals(1, all.row(0).findViewById<RecyclerView>(R.id.mGoodsList).itemDecorationCount)
    }

    @Test
    fun orderDetailFieldsAndActions() {
        val list = fromUserCentre(R.id.mOrderDSH)
        // Tapping the row opens its order detail.
        tapIdle(list.orderList(2).row(0))
        val detail = started(OrderDetailActivity::class.java) as OrderDetailActivity
        val shown = screen(detail)
        assertTrue(shown.toString(), shown.containsAll(listOf("待收货", "张三    13800000000", "广东省 广州市 天河区 天河路100号",
            "SM202405101000011", "2024-05-10 10:00", "支付宝", "顺丰速运 SF1234567890", "精制碘盐", "x10", "¥35.00")))
        tapIdle(detail.findViewById(R.id.mOrderRevBtn))
        confirmDialog()
        // Confirming receipt gives status 3, and the detail switches to "待评价" with the comment
        // button shown.
        assertEquals(3, status(1))
        assertTrue(screen(detail).contains("待评价"))
        assertTrue(detail.findViewById<View>(R.id.mOrderCommentBtn).isShown)
        tapIdle(detail.findViewById(R.id.mOrderDelBtn))
        confirmDialog()
        assertEquals(-1, status(1))
        // Deleting from the detail sets RESULT_OK and finishes it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun orderDetailPayThenReturn() {
        val order = unpaidOrder()
        val list = fromUserCentre(R.id.mOrderDFK)
        tapIdle(list.orderList(0).row(0))
        val detail = started(OrderDetailActivity::class.java)
        assertTrue(detail.findViewById<View>(R.id.mOrderCancelBtn).isShown)
        tapIdle(detail.findViewById(R.id.mOrderPayBtn))
        choose(0)
        val pay = started(OrderPayActivity::class.java)
        // A pay screen opened from the detail carries fromDetail true.
        assertTrue(pay.intent.getBooleanExtra("fromDetail", false))
        RxPay.setTestAnswer(true)
        server.notifyPaid(order["order_cn"].asString)
        tapIdle(pay.findViewById(R.id.mPayBtn))
        assertTrue(pay.isFinishing)
        // After paying, the pay screen finishes and starts nothing, leaving the detail below it on
        // top.
        assertNull("back to the detail it came from", nextStarted())
        // The unpaid tab of the list refreshes until the paid order leaves it.
        waitUntil { list.orderList(0).count() == 0 }

        tapText(list.window.decorView, "待发货")
        tapIdle(list.orderList(1).row(0))
        val paid = started(OrderDetailActivity::class.java)
        assertTrue(screen(paid).contains("待发货"))
        tapIdle(paid.findViewById(R.id.mOrderPayBackBtn))
        confirmDialog()
        // A refund from the detail gives status 9, shows "退款中" and shows the delete button.
        assertEquals(9, status(order["id"].asInt))
        assertTrue(screen(paid).contains("退款中"))
        assertTrue(paid.findViewById<View>(R.id.mOrderDelBtn).isShown)
    }

    @Test
    fun addresses() {
        val list = fromUserCentre(R.id.mAddrBtn) as AddressListActivity
        val rows = list.findViewById<RecyclerView>(R.id.mAddrList)
        assertEquals(1, rows.count())
        tapIdle(list.findViewById(R.id.mAddbtn))
        val edit = started(AddressEditActivity::class.java)
        val save = edit.findViewById<View>(R.id.mSaveBtn)
        // Each pass taps save with the next required field still empty, checks its toast, then
        // fills that field, so the checks must run in this order: name, phone, street.
        for ((field, tip) in listOf(R.id.mNameEt to "收货人不能为空", R.id.mMobileEt to "联系电话不能为空", R.id.mStreetEt to "详细街道不能为空")) {
            tapIdle(save)
            assertEquals(tip, toast())
            edit.findViewById<EditText>(field).setText(mapOf(R.id.mNameEt to "王五", R.id.mMobileEt to "13700000000", R.id.mStreetEt to "科技园1号")[field])
        }
        tapIdle(save)
        // With all text filled in, the region is the last missing field.
        assertEquals("请选择所在地区", toast())

        tapIdle(edit.findViewById(R.id.mRegionTxt))
        val picker = dialog()
        // Each of the three region levels waits until its name appears, finds the first ListView
        // in the dialog, and clicks the item whose adapter value equals that name.
        for (name in listOf("广东省", "深圳市", "南山区")) {
            waitUntil { viewWithText(picker.window!!.decorView, name) != null }
            val lv = (picker.window!!.decorView.let { findList(it) })!!
            val pos = (0 until lv.adapter.count).first { lv.adapter.getItem(it) == name }
            lv.performItemClick(lv.getChildAt(pos), pos, 0)
        }
        idle()
        // The chosen region shows joined with " - ".
        assertEquals("广东省 - 深圳市 - 南山区", edit.findViewById<TextView>(R.id.mRegionTxt).text.toString())
        tapIdle(edit.findViewById(R.id.mDefaultBtn))
        tapIdle(save)
        waitUntil { toast() == "保存成功" }
        // finishing is checked only after the main looper has advanced 1 s past the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(edit.isFinishing)
        val saved = api("app/user/user_address").getAsJsonArray("address").map { it.asJsonObject }
        // The new default address comes first on the server, and its address field joins the
        // region names and the street with spaces.
        assertEquals(2, saved.size)
        assertEquals("王五", saved[0]["consignee"].asString)
        assertEquals(1, saved[0]["is_default"].asInt)
        assertEquals("广东省 深圳市 南山区 科技园1号", saved[0]["address"].asString)

        val list2 = fromUserCentre(R.id.mAddrBtn)
        val rows2 = list2.findViewById<RecyclerView>(R.id.mAddrList)
        assertTrue(screen(list2).containsAll(listOf("王五", "张三")))
        // The old address of 张三 is now row 1, below the new default.
        tapIdle(rows2.row(1).findViewById(R.id.mEditBtn))
        val edit2 = started(AddressEditActivity::class.java)
        assertEquals("张三", edit2.findViewById<EditText>(R.id.mNameEt).text.toString())
        edit2.findViewById<EditText>(R.id.mStreetEt).setText("天河路200号")
        tapIdle(edit2.findViewById(R.id.mSaveBtn))
        assertEquals("保存成功", toast())
        // Server index 1 is the same address as row 1 on screen.
        assertEquals("天河路200号", api("app/user/user_address").getAsJsonArray("address")[1].asJsonObject["street"].asString)

        // Deletes row 0, the 王五 address, leaving one on screen and on the server.
        tapIdle(rows2.row(0).findViewById(R.id.mDelBtn))
        confirmDialog()
        assertEquals(1, rows2.count())
        assertEquals(1, api("app/user/user_address").getAsJsonArray("address").size())
    }

    @Test
    fun cartCountsStayWithTheirRowsOnScrollAndWhileTyped() {
        // seven goods with counts 1..7: more rows than the screen holds, so scrolling reuses rows
        listOf(1 to 1, 2 to 3, 3 to 4, 4 to 5, 5 to 6, 6 to 8, 7 to 9).forEachIndexed { i, (pro, gg) ->
            api("app/order/cart_add", "pro_id" to pro, "gg_id" to gg, "num" to i + 1, "type" to 1)
        }
        // Rows come in server cart order; sum(first) is the expected total with row 0's count
        // replaced by first, so sum(1) is the total as stored.
        val rows = api("app/order/cart").getAsJsonArray("list").map { it.asJsonObject }
        fun sum(first: Int) = String.format("%.2f", rows.mapIndexed { i, g -> (if (i == 0) first else g["num"].asInt) * g["money"].asDouble }.sum())
        val cart = launch(Intent(RuntimeEnvironment.getApplication(), GoodsCartActivity::class.java))
        val list = cart.findViewById<RecyclerView>(R.id.mGoodsList)
        waitUntil { list.count() == 7 }
        // a finger's scroll down and back up: rows that leave the screen come back showing other goods
        (1..16).forEach { list.scrollBy(0, if (it <= 8) 100 else -100) }
        tapIdle(cart.findViewById(R.id.mAllBtn))
        val total = cart.findViewById<TextView>(R.id.mTotalPrice)
        // With all rows selected, the total has to use each row's own stored count.
        assertEquals(sum(1), total.text.toString())
        // the first count cleared to type another
        val field = list.row(0).findViewById<NumberButton>(R.id.mNumberBtn).getEditText()
        // Clearing the count before typing 4 passes through the empty text state; the total then
        // has to follow row 0's count of 4.
        field.setText("")
        field.setText("4")
        idle()
        assertEquals(sum(4), total.text.toString())
    }

    // Depth-first search: mapNotNull visits every child before firstOrNull takes the first
    // ListView found, or null if there is none.
    private fun findList(v: View): ListView? = when (v) {
        is ListView -> v
        is android.view.ViewGroup -> (0 until v.childCount).mapNotNull { findList(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
