/*
 * Robolectric tests that drive the user-centre screens against the test server behind
 * `server.url()`, checking what each page shows and what the server stores. `centre()` must run
 * before `main` or `mine` are used: it stores the user id, starts the app on the "mine" tab and
 * waits for the user to load. From there, `go()` taps a link and returns the screen it starts.
 * Some tests first change server data through `post()` as user 1 and only then open the app. The
 * expected strings and numbers match the server's data for users 1, 2 and 3.
 */
package net.torberex.user

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import net.torberex.order.count
import net.torberex.order.row
import net.torberex.saltmall.AppTest
import net.torberex.saltmall.MainActivity
import net.torberex.user.ui.activity.ChangeNickNameActivity
import net.torberex.user.ui.activity.JoinActivity
import net.torberex.user.ui.activity.MsgDetailActivity
import net.torberex.user.ui.activity.MsgListActivity
import net.torberex.user.ui.activity.MyPopActivity
import net.torberex.user.ui.activity.ScoreActivity
import net.torberex.user.ui.activity.TicketListActivity
import net.torberex.user.ui.activity.TixianRuleActivity
import net.torberex.user.ui.activity.UserInfoActivity
import net.torberex.user.ui.activity.WalletActivity
import net.torberex.user.utils.UserUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** The signed-in user's pages, opened from the user centre. */
class UserPagesTest : AppTest() {

    /**
     * Both fields are set only by `centre()`, so reading either before it is called throws.
     */
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var mine: View

    /** Signed in as [uid], the app started on the "mine" tab, with the user read from the server. */
    private fun centre(uid: Int = 1) {
        // The id is stored before `startMain()`, so the app starts already signed in as this user.
        SPUtils.getInstance().put("user_id", uid)
        main = startMain()
        mine = mine(main)
        // Once the name is filled in, the user has been read from the server; later checks of
        // `UserUtil` and of the name rely on this.
        waitUntil { mine.txt(R.id.mUserName).isNotEmpty() }
    }

    /** Taps a link of the user centre and opens the screen it starts. */
    private fun go(link: Int, cls: Class<*>): Activity {
        click(mine.v(link))
        val a = open(cls)
        idle()
        return a
    }

    /**
     * All texts of the newest dialog joined with "|", so a title and body read as "title|body";
     * the `!!` fails the test when no dialog is showing.
     */
    private fun dialogText(): String = texts(latestDialog()!!.window!!.decorView).joinToString("|")

    private fun tab(a: Activity, title: String) {
        // Finds the tab by its title inside the segment; an unknown title fails on `!!`.
        viewWithText(a.v(R.id.mTabSegment), title)!!.performClick()
        idle()
    }

    @Test
    fun userInfoAndNickname() {
        centre()
        val info = go(R.id.mEditInfoBtn, UserInfoActivity::class.java)
        assertEquals(listOf("13800000000", "我的昵称", "盐小二"), listOf(R.id.mMoblie, R.id.mNameLabel, R.id.mNickName).map { info.page().txt(it) })
        assertFalse(info.v(R.id.mZzRoot).isShown)
        click(info.v(R.id.mNickName))
        // The starting intent is read now because `receiveResult` below needs the very intent that
        // started the nickname screen.
        val nickIntent = shadowOf(info).peekNextStartedActivity()
        val nick = open(ChangeNickNameActivity::class.java)
        assertEquals("盐小二", nick.page().txt(R.id.mNameEt))
        // The spaces around the name are expected to be dropped: the info page then shows "盐小三".
        nick.page().type(R.id.mNameEt, " 盐小三 ")
        assertEquals("修改成功", tip { click(nick.v(R.id.mChangeBtn)) })
        // The nickname screen's result is handed back to the info page by hand, which is what
        // updates its nickname field.
        shadowOf(info).receiveResult(nickIntent, shadowOf(nick).resultCode, shadowOf(nick).resultIntent)
        assertEquals("盐小三", info.page().txt(R.id.mNickName))
        back(main)
        // The centre reloads the name after going back, so the test waits instead of reading it at
        // once.
        waitUntil { mine.txt(R.id.mUserName) == "盐小三" }
    }

    @Test
    fun nicknameLength() {
        centre()
        val info = go(R.id.mEditInfoBtn, UserInfoActivity::class.java)
        click(info.v(R.id.mNickName))
        val nick = open(ChangeNickNameActivity::class.java)
        // A 1-character name and a 16-character name (ten characters plus six) are both rejected,
        // while the 3-character "盐小二" is accepted elsewhere.
        for (bad in listOf("盐", "一二三四五六七八九十一二三四五六")) {
            nick.page().type(R.id.mNameEt, bad)
            assertEquals("请检查昵称！", tip { click(nick.v(R.id.mChangeBtn)) })
        }
        // Rejected input keeps the screen open.
        assertFalse(nick.isFinishing)
        back(main)
        // The rejected names never reach the server: the stored name is unchanged.
        waitUntil { UserUtil.getUserInfo().name == "盐小二" }
    }

    @Test
    fun changeAvatar() {
        centre()
        // Read before the change, so the wait below can tell when the new avatar has been stored.
        val before = UserUtil.getUserInfo().avater
        val info = go(R.id.mEditInfoBtn, UserInfoActivity::class.java)
        click(info.v(R.id.mAvater))
        assertEquals("头像修改成功", tip { pickPhoto(info) })
        back(main)
        waitUntil { UserUtil.getUserInfo().avater != before }
        assertTrue(UserUtil.getUserInfo().avater.contains("upload"))
    }

    @Test
    fun walletWithdrawAndRules() {
        centre()
        val wallet = go(R.id.mWalletBtn, WalletActivity::class.java)
        // These three figures agree: 300.00 earned minus 171.50 withdrawn leaves the 128.50
        // balance.
        assertEquals("当前余额:\n128.50元", wallet.page().txt(R.id.mYueTxt))
        assertEquals("总收益：300.00", wallet.page().txt(R.id.mTotalTxt))
        assertEquals("已提现：171.50", wallet.page().txt(R.id.mTixianTxt))
        // The list rows end with the "没有更多了" footer row.
        assertEquals(listOf("美食家老王 推广佣金 8.00 2024-05-07 15:20", "厨房小能手 推广佣金 12.50 2024-05-06 10:00", "没有更多了"), rows(wallet.v(R.id.mList)))
        tab(wallet, "提现详情")
        assertEquals("余额提现 2024-05-09 09:00 +171.50元 已到账", rows(wallet.v(R.id.mList))[0])
        click(wallet.v(R.id.mTixianBtn))
        assertTrue(dialogText().contains("现有余额 128.50元,是否全部提现？"))
        assertEquals("提现申请已提交", tip { viewWithText(latestDialog()!!.window!!.decorView, "确定")!!.performClick() })
        // Withdrawing all 128.50 makes the withdrawn total 171.50 + 128.50 = 300.00 and leaves
        // 0.00.
        waitUntil { wallet.page().txt(R.id.mTixianTxt) == "已提现：300.00" }
        assertEquals("当前余额:\n0.00元", wallet.page().txt(R.id.mYueTxt))
        // The new withdrawal is listed first, still pending, above the earlier one marked "已到账".
        waitUntil { rows(wallet.v(R.id.mList))[0].endsWith("提现中") }
        assertTrue(rows(wallet.v(R.id.mList))[0].endsWith(" +128.50元 提现中"))
        // the rules page
        click(wallet.v(R.id.mRuleBtn))
        val rule = open(TixianRuleActivity::class.java)
        val url = shadowOf(rule.v(R.id.mWebview) as WebView).lastLoadedUrl
        assertTrue(url.endsWith("/html/rule"))
        // The rules URL is fetched directly to check that the server really serves an HTML page
        // there.
        assertTrue(URL(url).readText().contains("<body>"))
    }

    @Test
    fun zeroBalanceDoesNothing() {
        // User 2 has a zero balance.
        centre(2)
        val wallet = go(R.id.mWalletBtn, WalletActivity::class.java)
        assertEquals("当前余额:\n0.00元", wallet.page().txt(R.id.mYueTxt))
        // Dialogs are counted first, so an equal count afterwards means that tapping withdraw
        // opened none.
        val shown = ShadowDialog.getShownDialogs().count { it is QMUIDialog }
        click(wallet.v(R.id.mTixianBtn))
        assertEquals(shown, ShadowDialog.getShownDialogs().count { it is QMUIDialog })
    }

    /** A POST to the server as user 1, as another screen of the app would send it; returns data. */
    private fun post(path: String, form: String): JsonObject {
        val c = URL(server.url() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // The form is written as it is, with no encoding, so values must already be form-safe;
        // every value sent here is plain ASCII.
        c.outputStream.use { it.write("user_id=1&$form".toByteArray()) }
        // The reply must be a JSON object; only its "data" member is returned.
        return JsonParser().parse(c.inputStream.reader().readText()).asJsonObject.getAsJsonObject("data")
    }

    @Test
    fun points() {
        // 100 points spent on a group-buy order
        val total = post("app/order/order_group_result", "id=1&point=100").getAsJsonObject("order")["total_order"].asString
        // The total from the previous call is sent back as `order_total`, so the order matches
        // what the server computed.
        post("app/order/group_order", "id=1&point=100&address_id=1&order_total=$total")
        centre()
        val score = go(R.id.mScoreBtn, ScoreActivity::class.java)
        // 300 + 200 + 300 earned is 800, minus the 100 spent on the order, gives 700.
        assertEquals("700", score.page().txt(R.id.mScoreTxt))
        val list = rows(score.v(R.id.mList)).map { it.trim() }
        // This record was made during the test, so its date varies; only its label and amount are
        // checked.
        assertTrue(list[0].startsWith("订单抵扣 ") && list[0].endsWith(" -100"))
        assertEquals(listOf("评价奖励 2024-05-08 18:00 +300", "购物赠送 2024-05-05 12:00 +200", "注册赠送 2024-05-01 09:30 +300", "没有更多了"), list.drop(1))
        click(score.v(R.id.mRuleBtn))
        assertTrue(dialogText().startsWith("积分规则|每消费1元可获得1积分\n100积分可抵扣1元\n积分有效期为一年"))
    }

    @Test
    fun coupons() {
        centre()
        val tickets = go(R.id.mTicketsBtn, TicketListActivity::class.java)
        val list = tickets.v(R.id.mList)
        // One coupon plus the footer row.
        assertEquals(2, rows(list).size)
        assertTrue(rows(list)[0].contains("满¥50使用"))
        assertTrue(rows(list)[0].contains("优惠\n抵扣"))
        assertEquals("没有更多了", rows(list)[1])
        tab(tickets, "已使用")
        // `dropLast(1)` removes the footer; `single()` fails unless exactly one coupon is left.
        assertTrue(rows(list).dropLast(1).single().contains("满¥100使用"))
        tab(tickets, "已过期")
        assertTrue(rows(list).dropLast(1).single().contains("满¥200使用"))
        assertTrue(rows(list).dropLast(1).single().contains("优惠\n过期"))
    }

    @Test
    fun messagesAndDetail() {
        centre()
        val msgs = go(R.id.mNoticeBtn, MsgListActivity::class.java)
        val list = msgs.v(R.id.mList) as RecyclerView
        // Only the title before the first space is kept; the footer has no space and stays whole.
        assertEquals(listOf("门店自提服务说明", "五一拼团活动开始", "盐味生活商城上线啦", "没有更多了"), rows(list).map { it.substringBefore(" ") })
        list.getChildAt(1).performClick()
        // The detail screen starts only after the click is handled, so the test waits for the
        // started intent.
        waitUntil { shadowOf(msgs).peekNextStartedActivity() != null }
        val detail = open(MsgDetailActivity::class.java)
        assertTrue(screen(detail).containsAll(listOf("五一拼团活动开始", "香菇3人团仅需19.9元", "2024-05-02 10:00")))
        // the content goes to the page as it is, "%" and all, not read as URL-encoded
        val page = shadowOf(detail.v(R.id.mWebview) as WebView).lastLoadDataWithBaseURL
        assertEquals("<p>活动期间拼团商品低至5折（省50%）。</p>", page.data)
    }

    @Test
    fun teamTwoLevels() {
        centre()
        val team = go(R.id.mPopBtn, MyPopActivity::class.java)
        val list = team.v(R.id.mList) as RecyclerView
        // Both first-level members end with "下级".
        assertEquals(listOf("厨房小能手 13800000001 下级", "美食家老王 13800000002 下级", "没有更多了"), rows(list))
        list.getChildAt(0).performClick()
        // Tapping a member opens a second team screen for that member.
        val sub = open(MyPopActivity::class.java)
        assertTrue(screen(sub).contains("厨房小能手"))
        assertEquals(listOf("小厨娘 13800000003", "没有更多了"), rows(sub.v(R.id.mList)))
        // At the second level the row has no "下级": the `mSecond` view is hidden.
        assertFalse((sub.v(R.id.mList) as RecyclerView).getChildAt(0).v(R.id.mSecond).isShown)
    }

    /** Scrolls [list] to its end: a list of 11 rows shows its 11th from the second page. */
    private fun pages(list: View) {
        val rv = list as RecyclerView
        rv.row(rv.adapter!!.itemCount - 1)
        // A first page holds 10 rows, so the 11th appears only once the second page is loaded.
        waitUntil { rv.count() == 11 }
    }

    @Test
    fun longListsPage() {
        // user 3 has 11 incomes, withdrawals, team members and coupons
        centre(3)
        val wallet = go(R.id.mWalletBtn, WalletActivity::class.java)
        pages(wallet.v(R.id.mList))
        tab(wallet, "提现详情")
        pages(wallet.v(R.id.mList))
        // The remaining lists are opened straight from the centre view, without going back first.
        pages(go(R.id.mPopBtn, MyPopActivity::class.java).v(R.id.mList))
        pages(go(R.id.mTicketsBtn, TicketListActivity::class.java).v(R.id.mList))
    }

    @Test
    fun pointsRetryAFailedPage() {
        // eight buy-now orders taking 1 point each: 11 records
        repeat(8) {
            // Each buy-now order first puts one item in the cart.
            post("app/order/cart_add", "pro_id=8&gg_id=10&num=1&type=2")
            val total = post("app/order/order_result", "type=2&ticket_id=0&point=1").getAsJsonObject("order")["total_order"].asString
            post("app/order/order", "type=2&ticket_id=0&point=1&address_id=1&order_money=$total")
        }
        centre()
        val list = go(R.id.mScoreBtn, ScoreActivity::class.java).v(R.id.mList) as RecyclerView
        // Only the first page of 10 has loaded so far.
        assertEquals(10, list.count())
        failThenRetry(list)
        // The 11th record arrives only after the failed page is retried.
        waitUntil { list.count() == 11 }
    }

    @Test
    fun joinApply() {
        centre()
        val join = go(R.id.mJoinBtn, JoinActivity::class.java)
        assertTrue(join.v(R.id.applyRoot).isShown)
        assertTrue(screen(join).any { it.contains("入驻条件") })
        assertTrue(join.page().txt(R.id.mUrlTxt).endsWith("/html/join_1"))
        // an empty form sends nothing
        val toasts = ShadowToast.shownToastCount()
        join.page().type(R.id.mNameEt, "盐味小店")
        click(join.v(R.id.mSubmitBtn))
        assertEquals(toasts, ShadowToast.shownToastCount())
        join.page().type(R.id.mAddressEt, "广州市天河区1号")
        join.page().type(R.id.mBankNameEt, "张三")
        join.page().type(R.id.mCardEt, "6222000011112222")
        // With all four fields filled in, the application is sent.
        assertEquals("申请已提交，请等待审核", tip { click(join.v(R.id.mSubmitBtn)) })
        waitUntil { join.page().txt(R.id.mSubmitBtn) == "已申请" }
        // After applying, the button reads "已申请" and is disabled, so the application cannot be
        // sent twice.
        assertFalse(join.v(R.id.mSubmitBtn).isEnabled)
        // After submitting, the conditions text is still shown exactly once.
        assertEquals(1, screen(join).count { it.contains("入驻条件") })
        // long press saves the image
        join.v(R.id.mCoreImg).performLongClick()
        // Saving the image finishes later, so the test waits for its toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
    }
}
