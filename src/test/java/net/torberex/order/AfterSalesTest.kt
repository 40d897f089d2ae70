/*
 * Robolectric tests of after-sales flows, driven through the UI and checked against the backend: a
 * partial return application with a photo, the refund and return lists, a comment with a photo
 * that later shows in the goods detail, and paging where a failed page is retried in both lists.
 * Each test starts as user 1 through the @Before hook and reaches screens through the user centre
 * or an app route. Server state is seeded and read back with the api, orders and status helpers
 * defined in OrderTest.kt. pickPhoto is shared by the two photo tests and runs the gallery round
 * trip through a proxy activity.
 */
package net.torberex.order

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import net.torberex.order.ui.comment.CommentSubmitActivity
import net.torberex.order.ui.shouhou.OrderGoodsTuikuanApplyActivity
import net.torberex.order.ui.shouhou.OrderTuihuoFragment
import net.torberex.order.ui.shouhou.OrderTuikuanFragment
import net.torberex.provider.AppRouter
import net.torberex.saltmall.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class AfterSalesTest : AppTest() {
    @Before
    fun login() = loginAs1()

    /** Taps the add tile, picks 相册, and answers the gallery intent with a file, as the device's gallery would. */
    private fun pickPhoto(host: Activity, addBtn: View) {
        // The add tile opens a choice sheet, and this helper takes item index 1 as the gallery
        // entry, so reordering that sheet breaks both photo tests.
        tapIdle(addBtn)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        idle()
        // The host first starts a picker activity, and launching that intent gives the proxy that
        // in turn asks the gallery for a result.
        val pickerIntent = nextStarted()!!
        val proxy = launch(pickerIntent)
        val pick = shadowOf(proxy).nextStartedActivityForResult.intent
        // A real file is written to the cache dir so the returned uri points at existing bytes.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "gallery.png")
        file.writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()))
        // The result is delivered in two hops: the gallery answer goes to the proxy, then the
        // proxy's own result is passed to the host under the original picker intent, so the host
        // matches it to its request.
        shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(host).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(proxy).resultIntent)
        idle()
    }

    @Test
    fun refundApplyWithPhoto() {
        // orderList(2) picks the fragment whose "type" argument is 2, where the order with goods
        // to return is listed.
        val list = fromUserCentre(R.id.mOrderDSH)
        val goods = list.orderList(2).row(0).findViewById<RecyclerView>(R.id.mGoodsList).row(0)
        tapIdle(goods.findViewById(R.id.mTuihuoBtn))
        val apply = launch(nextStarted()!!) as OrderGoodsTuikuanApplyActivity
        // The apply screen caps the count at the ordered quantity, 10 here.
        assertTrue(screen(apply).containsAll(listOf("精制碘盐", "x10", "您最多可提交数量为10")))
        val count = apply.findViewById<View>(R.id.mNumberBtn).findViewById<EditText>(R.id.text_count)
        // Typing 12 over a cap of 10 is put back to 10 by the count field, as the next assert
        // checks.
        count.setText("12")
        assertEquals("10", count.text.toString())
        // 3 of 10 makes this a partial return, which the server later reports as refund_num "3".
        count.setText("3")
        tapIdle(apply.findViewById(R.id.mTuikuanType2))
        apply.findViewById<EditText>(R.id.mInfoEt).setText("包装破损")
        val imgs = apply.findViewById<RecyclerView>(R.id.mImgList)
        pickPhoto(apply, imgs.row(0).findViewById(R.id.btn_add))
        // After one pick the image list holds two rows.
        assertEquals(2, imgs.count())

        tapIdle(apply.findViewById(R.id.mSubmitBtn))
        // The submit is asynchronous, so the test waits for the success toast before reading the
        // server.
        waitUntil { toast() == "申请成功" }
        val refund = api("app/refund/order_refund_product_list", "page" to 1).getAsJsonArray("list")[0].asJsonObject
        assertEquals("3", refund["refund_num"].asString)
        assertEquals("退货审核中", refund["refund_status_str"].asString)
        // The order's first goods line now carries apply_refund_status 2 on the server.
        assertEquals(2, orders(2).first()["product"].asJsonArray[0].asJsonObject["apply_refund_status"].asInt)
        // Lets the order list refresh so its row is bound again with the new button state.
        idle()
        // The row is looked up again rather than reusing goods, so the button read is the one
        // bound after the refresh.
        val btn = list.orderList(2).row(0).findViewById<RecyclerView>(R.id.mGoodsList).row(0).findViewById<TextView>(R.id.mTuihuoBtn)
        assertEquals("已申请退款", btn.text.toString())
        assertFalse(btn.isEnabled)
    }

    @Test
    fun afterSalesLists() {
        api("app/order/order_refund_save", "id" to 3)
        api("app/order/order_product_refund", "id" to 101, "type" to 1, "num" to 2, "remark" to "")
        val mgr = fromUserCentre(R.id.mShouhouBtn)
        val shown = screen(mgr)
        // The first tab lists refunds; the screen text is the failure message so a mismatch shows
        // what was on screen.
        assertTrue(shown.toString(), shown.containsAll(listOf("退款", "退货", "订单编号：SM202405121000013", "退款审核中", "东北长粒香米")))
        tapText(mgr.window.decorView, "退货")
        // Tapping the "退货" tab moves the pager to index 1.
        assertEquals(1, mgr.findViewById<ViewPager>(R.id.mViewPager).currentItem)
        val returns = screen(mgr)
        // The refund is 7.00 against 35.00 paid, matching 2 units of a line that the detail test
        // shows as x10 for ¥35.00.
        assertTrue(returns.toString(), returns.containsAll(listOf("精制碘盐", "x2", "实付款：￥35.00", "实退款：￥7.00")))
    }

    @Test
    fun commentWithPhotoShowsInGoodsDetail() {
        val list = fromUserCentre(R.id.mOrderDPJ)
        tapIdle(list.orderList(3).row(0).findViewById(R.id.mOrderCommentBtn))
        val comment = launch(nextStarted()!!) as CommentSubmitActivity
        assertTrue(screen(comment).contains("特级生抽"))
        // Submitting before any comment text is typed is rejected with a toast.
        tapIdle(comment.findViewById(R.id.mSubmitBtn))
        assertEquals("评论不能为空!", toast())

        val card = comment.findViewById<RecyclerView>(R.id.mGoodsList).row(0)
        card.findViewById<EditText>(R.id.mCommentEt).setText("很鲜，下次还买")
        pickPhoto(comment, card.findViewById<RecyclerView>(R.id.mImgs).row(0).findViewById(R.id.btn_add))
        // The card is read again after the pick instead of reusing card, so the count comes from
        // the row as it is bound now.
        val card2 = comment.findViewById<RecyclerView>(R.id.mGoodsList).row(0)
        assertEquals(2, card2.findViewById<RecyclerView>(R.id.mImgs).count())
        tapIdle(comment.findViewById(R.id.mSubmitBtn))
        waitUntil { toast() == "评论成功" }
        // After commenting, order 2 reads status 4 on the server and leaves tab 3 of the list.
        assertEquals(4, status(2))
        waitUntil { list.orderList(3).count() == 0 }

        // the goods detail belongs to the goods helper: opened through its route
        AppRouter.gotoGoodsDetail(5)
        val detail = launch(nextStarted()!!)
        // Switches the goods detail to its "评价" tab, where the comment list loads asynchronously.
        tapText(detail.window.decorView, "评价")
        waitUntil { screen(detail).contains("很鲜，下次还买") }
        val first = detail.findViewById<RecyclerView>(R.id.mList).row(0)
        assertTrue(screen(detail).contains("500ml x2"))
        val grid = first.findViewById<GridView>(R.id.mImgs)
        // The grid of the first comment holds the one photo picked above.
        assertEquals(1, grid.adapter.count)
        // Tapping the image starts a preview whose "preview" extra lists the images; its path
        // contains "/upload/", not the local gallery.png.
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        val preview = nextStarted()!!
        assertEquals(PictureSelectorActivity::class.java.name, preview.component!!.className)
        @Suppress("UNCHECKED_CAST")
        assertTrue((preview.getSerializableExtra("preview") as List<LocalMedia>)[0].path.contains("/upload/"))
    }

    @Test
    fun afterSalesPagesRetryAFailedPage() {
        // eleven paid orders of goods 8, each with its goods line sent back and the order refunded
        repeat(11) {
            // Each pass builds a paid order of goods 8 the same way OrderTest's unpaidOrder does,
            // returns the first goods line of the first order in filter 1, and refunds that order.
            api("app/order/cart_add", "pro_id" to 8, "gg_id" to 10, "num" to 1, "type" to 2)
            val total = api("app/order/order_result", "type" to 2, "ticket_id" to 0, "point" to 0).getAsJsonObject("order")["total_order"].asString
            val order = api("app/order/order", "type" to 2, "ticket_id" to 0, "point" to 0, "order_money" to total, "address_id" to 1)
            server.notifyPaid(order["order_cn"].asString)
            val goods = orders(1).first()["product"].asJsonArray[0].asJsonObject["id"].asInt
            api("app/order/order_product_refund", "id" to goods, "type" to 1, "num" to 1, "remark" to "")
            api("app/order/order_refund_save", "id" to order["id"].asInt)
        }
        val mgr = fromUserCentre(R.id.mShouhouBtn) as FragmentActivity
        // These fragments are found by class, not by a "type" argument as orderList does.
        fun list(cls: Class<*>) = mgr.supportFragmentManager.fragments.first { cls.isInstance(it) }.view!!.findViewById<RecyclerView>(R.id.mList)
        val refunds = list(OrderTuikuanFragment::class.java)
        // Eleven refunds against a first page of 10 leave one for the second page.
        assertEquals(10, refunds.count())
        // The second page goes through failThenRetry, and only after it does the eleventh entry
        // arrive.
        failThenRetry(refunds)
        waitUntil { refunds.count() == 11 }
        // a row bound again as it scrolls back into view keeps one divider between its goods
        assertEquals(1, refunds.row(0).findViewById<RecyclerView>(R.id.mGoodsList).itemDecorationCount)

        tapText(mgr.window.decorView, "退货")
        val returns = list(OrderTuihuoFragment::class.java)
        // Waits because the returns tab may still be loading its first page after the switch.
        waitUntil { returns.count() == 10 }
        failThenRetry(returns)
        waitUntil { returns.count() == 11 }
    }
}
