/*
 * Drives the app's found screens under Robolectric against the backend server and checks both the
 * screen and the server's stored data. Tests that need a user first write one into preferences
 * with login, then open MainActivity's found tab and one of its pages with openFound. They tap
 * views, and waitUntil polls until rows or texts appear. Set-up and read-back bypass the app: call
 * posts form data straight to the server as a given user. Paging is exercised by adding posts past
 * a page of ten and then letting failThenRetry fetch the second page.
 */
package net.torberex.saltmall

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.rxbus.RxBus
import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.qmuiteam.qmui.widget.QMUITabSegment
import net.torberex.saltmall.ui.activity.FoundAddArticleActivity
import net.torberex.saltmall.ui.activity.FoundCommentListActivity
import net.torberex.saltmall.ui.activity.FoundListInfoDetailActivity
import net.torberex.saltmall.ui.activity.VideoDetailActivity
import net.torberex.saltmall.ui.fragment.FoundFragment
import net.torberex.saltmall.ui.fragment.found.DynamicListFragment
import net.torberex.saltmall.ui.fragment.found.FollowListFragment
import net.torberex.saltmall.ui.fragment.found.FoundListFragment
import net.torberex.saltmall.ui.fragment.found.FoundListInfoFragment
import net.torberex.saltmall.ui.fragment.found.MyListFragment
import net.torberex.saltmall.ui.fragment.found.VideoListFragment
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The found tab (MainActivity tab 3): its five pages, publish, post detail and comments. */
class FoundTest : AppTest() {
    /** Screens left open by earlier tests stay subscribed to the bus: drop them. */
    @org.junit.Before
    fun clearBus() {
        // Reads RxBus's private subscriptions map by reflection; its keys are the subscribers.
        // They are copied with toList before any is unregistered, so the loop does not iterate the
        // map while unregister changes it.
        val subs = RxBus::class.java.getDeclaredField("subscriptions").apply { isAccessible = true }.get(RxBus.getDefault()) as Map<*, *>
        subs.keys.toList().forEach { RxBus.getDefault().unregister(it!!) }
    }

    /**
     * AppTest clears preferences before each test, so a test that acts as a user must call this
     * first. The default uid 1 is also the user that most read-back calls in this file pass.
     */
    private fun login(uid: Int = 1) {
        SPUtils.getInstance().put("user_id", uid)
        SPUtils.getInstance().put("user_info", """{"user_name":"盐小二","mobile":"13800000000","user_type":1,"show_img_url":"","show_zizhi_img_url":""}""")
    }

    /**
     * The server the app talks to. In a JVM's first test that is not [server]: the runner's
     * companion also starts a server inside the sandbox, after the app took the first one's address.
     */
    private val appServer get() = server.url()

    /** A call to the app's server as user [uid], for set-up and read-back. */
    private fun call(path: String, uid: Int, vararg p: Pair<String, Any>): JsonObject {
        // user_id always goes first, then each pair with its value turned into text by the
        // template, so 1 is sent as "1".
        val body = FormBody.Builder().add("user_id", "$uid").apply { p.forEach { add(it.first, "${it.second}") } }.build()
        // A fresh OkHttpClient, separate from the app's EasyHttp client, so serverDown never
        // reaches these calls. The URL ends in a slash, so the path's leading slash is trimmed:
        // "/app/find/forum_add" becomes url + "app/find/forum_add". The call blocks the test
        // thread.
        val r = OkHttpClient().newCall(Request.Builder().url(appServer + path.trimStart('/')).post(body).build()).execute()
        // A body that is not a JSON object makes asJsonObject throw and fails the test.
        return JsonParser().parse(r.body()!!.string()).asJsonObject
    }

    /**
     * Takes data.list from a list response and returns each entry's content_str field, in server
     * order.
     */
    private fun titles(json: JsonObject) = json["data"].asJsonObject["list"].asJsonArray.map { it.asJsonObject["content_str"].asString }

    /** Opens the found tab of the started app, then its page [index]. */
    private fun <T : Fragment> openFound(index: Int, type: Class<T>): T {
        // Each call launches a new app, tracked so that tearDown closes it; tests that call this
        // twice hold two MainActivity instances.
        val main = launchApp()
        viewWithText(main.window.decorView, "发现")!!.performClick()
        idle()
        // The launcher activity must be MainActivity, or this cast fails.
        val found = (main as MainActivity).supportFragmentManager.fragments.first { it is FoundFragment }
        // Selecting the index in the tab segment is what makes the found fragment create and show
        // that page.
        found.view!!.findViewById<QMUITabSegment>(R.id.mTabSegment).selectTab(index)
        idle()
        // first throws if no child fragment of the asked type exists yet, for example when the tab
        // switch did not create it.
        return found.childFragmentManager.fragments.first { type.isInstance(it) } as T
    }

    private fun list(root: View): RecyclerView = root.findViewById(R.id.mList)
    /**
     * Texts under the view with that id; by default the list, but for example the tab segment to
     * read the tab labels.
     */
    private fun rowTexts(root: View, id: Int = R.id.mList) = texts(root.findViewById(id))
    private fun row(list: RecyclerView, i: Int): View {
        // Lets posted adapter updates lay out first; the holder lookup then fails on !! if
        // position i is not laid out, for example off screen.
        idle()
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The adapter's loaded items only; itemCount can also count extra rows such as the load-more
     * row, so size checks in this file use this list.
     */
    private fun data(root: View) = (list(root).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data

    /**
     * Starts a pull-to-refresh. Each test that does this then waits for the first page to be
     * reloaded, for example back to 10 rows.
     */
    private fun refresh(root: View) = root.findViewById<com.shizhefei.view.coolrefreshview.CoolRefreshView>(R.id.mRefreshView).setRefreshing(true)

    /**
     * A toast's view is either the TextView itself or a group whose first child is the TextView;
     * with no toast shown, this throws.
     */
    private fun tip(): String = ShadowToast.getLatestToast().view.let { if (it is TextView) it else (it as android.view.ViewGroup).getChildAt(0) as TextView }.text.toString()

    private fun started(type: Class<*>): Activity {
        // Takes the oldest started intent that is still queued, so earlier starts must already be
        // consumed.
        val i = nextStarted()!!
        assertEquals(type.name, i.component!!.className)
        // Launched through launch, so the activity is tracked and closed at tearDown.
        return launch(i)
    }

    @Test
    fun typeTabsShowTheGridWithSearchPagingAndAdd() {
        login()
        // Eleven posts of type 1 in all: two pages of ten.
        repeat(8) { call("/app/find/forum_add", 2, "ft_id" to 1, "title" to "凉菜$it", "content_str" to "做法") }
        // Page 0 is the type grid with its own search, add button and a tab per type.
        val page = openFound(0, FoundListFragment::class.java)
        val root = page.view!!
        assertTrue(rowTexts(root, R.id.mTabSegment).containsAll(listOf("家常菜", "烘焙", "汤羹")))
        // Each type has its own child fragment; only the shown one holds the rows of the selected
        // type.
        val grid = page.childFragmentManager.fragments.first { it is FoundListInfoFragment && it.isShowing }.view!!
        // Either condition ends the wait, so the grid only needs to be loaded before paging
        // starts.
        waitUntil { "红烧肉" in rowTexts(grid) || list(grid).adapter!!.itemCount > 0 }
        // The second page comes on the retry of its failed load.
        failThenRetry(list(grid))
        // Ten from the first page plus one from the retried second page.
        waitUntil { data(grid).size == 11 }
        // Search by keyword within the type.
        root.findViewById<EditText>(R.id.mSearchEt).setText("盐")
        root.findViewById<View>(R.id.mSearchBtn).performClick()
        // The search replaces the grid's items, so the list drops from 11 to 1.
        waitUntil { (list(grid).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size == 1 }
        assertTrue("盐焗鸡" in rowTexts(grid))
        // The add button opens publish.
        root.findViewById<View>(R.id.mAddBtn).performClick()
        // Only the intent is checked here; it is consumed from the queue, so the next started()
        // sees the detail.
        assertEquals(FoundAddArticleActivity::class.java.name, nextStarted()!!.component!!.className)
        // A tap on a post opens its detail.
        row(list(grid), 0).performClick()
        val detail = started(FoundListInfoDetailActivity::class.java)
        waitUntil { "盐焗鸡" in screen(detail) }
    }

    @Test
    fun loggedOutTheGridOpensLoginAndFollowAndMineAskToLogIn() {
        // Writes user id 0 instead of a real user.
        SPUtils.getInstance().put("user_id", 0)
        val page = openFound(0, FoundListFragment::class.java)
        page.view!!.findViewById<View>(R.id.mAddBtn).performClick()
        // The login screen lives in another package and is not imported here, so it is compared by
        // class name.
        assertEquals("net.torberex.user.ui.activity.LoginActivity", nextStarted()!!.component!!.className)
        val follow = openFound(1, FollowListFragment::class.java)
        assertEquals("请登录后下拉刷新界面", tip())
        assertEquals(0, list(follow.view!!).adapter!!.itemCount)
        // Without the reset, the next tip() could read the earlier toast and pass without a new
        // one.
        ShadowToast.reset()
        val mine = openFound(4, MyListFragment::class.java)
        assertEquals("请登录后下拉刷新界面", tip())
        assertEquals(0, list(mine.view!!).adapter!!.itemCount)
        // Drains every queued start and checks only the newest.
        assertEquals("net.torberex.user.ui.activity.LoginActivity", generateSequence { nextStarted() }.last().component!!.className)
    }

    @Test
    fun followFeedShowsPostsOfFollowedUsers() {
        login()
        val follow = openFound(1, FollowListFragment::class.java).view!!
        waitUntil { "黄油打发后加入面粉和少许海盐，烤箱170度15分钟。" in rowTexts(follow) }
        // The follow feed starts with exactly two posts.
        assertEquals(2, data(follow).size)
        assertTrue("厨房小能手" in rowTexts(follow))
        row(list(follow), 0).performClick()
        waitUntil { "海盐曲奇" in screen(started(FoundListInfoDetailActivity::class.java)) }
        // Eleven posts: the second page comes with load-more, on the retry of its failed load.
        repeat(9) { call("/app/find/forum_add", 2, "ft_id" to 1, "title" to "凉菜$it", "content_str" to "做法") }
        // The nine new posts only show after a refresh; the wait for 10 then marks a full first
        // page.
        refresh(follow)
        waitUntil { data(follow).size == 10 }
        failThenRetry(list(follow))
        waitUntil { data(follow).size == 11 }
    }

    @Test
    fun videosOpenTheVideoPage() {
        val videos = openFound(2, VideoListFragment::class.java).view!!
        waitUntil { "如何挑选好酱油" in rowTexts(videos) }
        row(list(videos), 0).performClick()
        val page = started(VideoDetailActivity::class.java)
        assertTrue("如何挑选好酱油" in screen(page))
        // The page's WebView wraps a platform WebView in its view property, whose shadow records
        // the last loaded URL.
        val web = page.findViewById<View>(R.id.mWebView) as com.tencent.smtt.sdk.WebView
        // The video page loads a server page by URL, built on the same base that call uses.
        assertEquals(appServer + "html/video_3", shadowOf(web.view as android.webkit.WebView).lastLoadedUrl)
        // Eleven videos: the oldest comes with load-more, on the retry of its failed load.
        addVideos(8)
        refresh(videos)
        waitUntil { data(videos).size == 10 }
        failThenRetry(list(videos))
        waitUntil { data(videos).size == 11 }
    }

    /** Adds videos to the server's store (the app has no call that adds one). */
    private fun addVideos(n: Int) {
        // The server has no call that adds a video, so this reaches its private db field by
        // reflection.
        val db = server.javaClass.getDeclaredField("db").apply { isAccessible = true }.get(server)
        // o takes one Object array; its return type is the record type that add takes as its
        // second parameter.
        val o = db.javaClass.getDeclaredMethod("o", Array<Any>::class.java).apply { isAccessible = true }
        val add = db.javaClass.getDeclaredMethod("add", String::class.java, o.returnType).apply { isAccessible = true }
        // The array is passed without a spread, so it arrives as o's single array argument; invoke
        // with a null receiver needs o to be static. Each record gets a title numbered by it and
        // an image name.
        repeat(n) { add.invoke(db, "videos", o.invoke(null, arrayOf<Any>("title", "视频$it", "img", "video1.png"))) }
    }

    @Test
    fun dynamicsOpenThePostOrItsCommentsAndDelete() {
        login()
        val dyn = openFound(3, DynamicListFragment::class.java).view!!
        waitUntil { "盐焗鸡太香了！" in rowTexts(dyn) }
        // "user   评论了你的文章" with the action in grey.
        val who = row(list(dyn), 0).findViewById<TextView>(R.id.mUsername).text as android.text.Spanned
        assertEquals("厨房小能手   评论了你的文章", who.toString())
        // Exactly one color span must exist; the Long literal 0xFF808080 becomes a signed Int ARGB
        // color through toInt.
        assertEquals(0xFF808080.toInt(), who.getSpans(0, who.length, android.text.style.ForegroundColorSpan::class.java).single().foregroundColor)
        row(list(dyn), 0).findViewById<View>(R.id.mContent).performClick()
        val detail = nextStarted()!!
        // The row's content opens the detail of post 5 with gotoComment set, so that detail goes
        // on to the comment list.
        assertEquals(5, detail.getIntExtra("id", 0))
        assertTrue(detail.getBooleanExtra("gotoComment", false))
        // Launching the detail with gotoComment true makes it start the comment list, checked
        // next.
        launch(detail)
        assertEquals(FoundCommentListActivity::class.java.name, nextStarted()!!.component!!.className)
        // The second row's own-content area opens post 1.
        row(list(dyn), 1).findViewById<View>(R.id.mMyContent).performClick()
        assertEquals(1, nextStarted()!!.getIntExtra("id", 0))
        row(list(dyn), 0).findViewById<View>(R.id.mDel).performClick()
        waitUntil { "盐焗鸡太香了！" !in rowTexts(dyn) }
        // After the delete the server keeps one dynamic for user 1, so the list had two before.
        assertEquals(1, call("/app/find/dynamic_index", 1, "page" to 1)["data"].asJsonObject["list"].asJsonArray.size())
    }

    @Test
    fun dynamicsAndMineRetryAFailedPageAndEndPastTheLast() {
        login()
        // Eleven dynamics and eleven posts of user 1: two pages each.
        repeat(9) { call("/app/find/forum_comment_save", 2, "forum_id" to 5, "content" to "赞$it", "comment_id" to 0, "reply_user_id" to 0, "pid" to 0) }
        repeat(10) { call("/app/find/forum_add", 1, "ft_id" to 1, "title" to "腌菜$it", "content_str" to "做法") }
        val dyn = openFound(3, DynamicListFragment::class.java).view!!
        // Waiting for 10 first ensures that the first page is in before the next page fails.
        waitUntil { data(dyn).size == 10 }
        failThenRetry(list(dyn))
        waitUntil { data(dyn).size == 11 }
        val mine = openFound(4, MyListFragment::class.java).view!!
        waitUntil { data(mine).size == 10 }
        failThenRetry(list(mine))
        waitUntil { data(mine).size == 11 }
        // A delete leaves one page on the server: the empty page after it ends the list.
        refresh(mine)
        // The refresh first brings the list back to one page of 10, dropping the second page.
        waitUntil { data(mine).size == 10 }
        // The edit button shows the per-row checkboxes used below.
        mine.findViewById<View>(R.id.mEditBtn).performClick()
        row(list(mine), 0).findViewById<View>(R.id.mEditCk).performClick()
        mine.findViewById<View>(R.id.mDelBtn).performClick()
        // 11 - 1 = 10 posts remain, exactly one page, so page 2 on the server is now empty.
        waitUntil { data(mine).size == 9 }
        list(mine).scrollToPosition(list(mine).adapter!!.itemCount - 1)
        // Scrolling to the end asks for page 2; its empty answer shows the end-of-list row.
        waitUntil { viewWithText(mine, "没有更多了") != null }
    }

    @Test
    fun mineShowsCountersListsAndBatchDeletes() {
        login()
        val mine = openFound(4, MyListFragment::class.java).view!!
        waitUntil { "盐焗鸡" in rowTexts(mine) }
        // Each counter is one TextView, a count and a label joined by a newline.
        assertTrue(texts(mine).containsAll(listOf("1\n关注", "1\n收藏", "1\n文章")))
        val edit = mine.findViewById<TextView>(R.id.mEditBtn)
        // Delete with nothing checked: no call, nothing goes.
        edit.performClick()
        mine.findViewById<View>(R.id.mDelBtn).performClick()
        idle()
        // The read-back shows that the server still lists the one post, so no delete was sent.
        assertEquals(listOf("盐焗鸡"), titles(call("/app/find/my_forum_index", 1, "page" to 1, "title" to "")))
        // This second click leaves edit mode, so the collect tab starts out of it.
        edit.performClick()
        // My collects: check one and delete.
        mine.findViewById<QMUITabSegment>(R.id.mTabSegment).selectTab(1)
        waitUntil { "红烧肉" in rowTexts(mine) }
        // Edit mode on the collect tab; the button text switches to the done label.
        edit.performClick()
        assertEquals("完成", edit.text)
        row(list(mine), 0).findViewById<View>(R.id.mEditCk).performClick()
        mine.findViewById<View>(R.id.mDelBtn).performClick()
        waitUntil { "红烧肉" !in rowTexts(mine) }
        // The server's collect list for user 1 is now empty.
        assertEquals(emptyList<String>(), titles(call("/app/find/forum_collect_list", 1, "page" to 1)))
        // The collect counter follows the delete as well.
        waitUntil { "0\n收藏" in texts(mine) }
    }

    @Test
    fun publishChecksFieldsAndSendsThePostWithPhotos() {
        login()
        val found = openFound(0, FoundListFragment::class.java)
        found.view!!.findViewById<View>(R.id.mAddBtn).performClick()
        val add = started(FoundAddArticleActivity::class.java)
        val submit = add.findViewById<View>(R.id.mSubmitBtn)
        // Each submit stops at the first missing field, in this order: category, name, content,
        // photo.
        submit.performClick()
        assertEquals("请选择分类", tip())
        add.findViewById<View>(R.id.mFTselectBtn).performClick()
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The popup's ListView is found by the platform list id, as the content view itself, or by
        // a depth-first search.
        val items = pop.contentView.findViewById<android.widget.ListView>(android.R.id.list)
            ?: (pop.contentView as? android.widget.ListView) ?: findList(pop.contentView)!!
        // Position 1 picks the second type, whose label the button then shows.
        items.performItemClick(items, 1, 1)
        assertEquals("烘焙", add.findViewById<TextView>(R.id.mFTselectBtn).text.toString())
        submit.performClick()
        assertEquals("菜品名称不能为空", tip())
        add.findViewById<EditText>(R.id.mNameEt).setText("盐渍柠檬")
        // This field is filled, but no submit in this test checks it.
        add.findViewById<EditText>(R.id.mBeiliaoEt).setText("柠檬、海盐")
        submit.performClick()
        assertEquals("内容不能为空", tip())
        add.findViewById<EditText>(R.id.mContentEt).setText("柠檬切片\n层层铺盐")
        submit.performClick()
        assertEquals("请添加图片", tip())
        // One photo through the picker.
        val imgs = add.findViewById<RecyclerView>(R.id.mImgList)
        // Row 0 of the image list holds the add button.
        row(imgs, 0).findViewById<View>(R.id.btn_add).performClick()
        val sheet = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        // The sheet's item 1 starts a proxy activity that in turn starts the picker.
        shadowOf(sheet).clickOnItem(1)
        val proxy = launch(nextStarted()!!)
        idle()
        // A copy of the server's placeholder image, read relative to the working directory, stands
        // as the picked photo.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "lemon.png").apply { writeBytes(File("../stubs/server/placeholder.png").readBytes()) }
        val pick = shadowOf(proxy).nextStartedActivity
        // Answers the proxy's picker start with the photo's file URI.
        shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        val result = shadowOf(proxy).resultIntent
        // onActivityResult is protected on Activity, so it is called by reflection, with request
        // code 888 and the proxy's result.
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(add, 888, Activity.RESULT_OK, result)
        idle()
        assertEquals(2, imgs.adapter!!.itemCount)
        submit.performClick()
        // The screen finishes after a successful post; only then is the toast below checked.
        waitUntil { add.isFinishing }
        assertEquals("发布成功", tip())
        // The new post is listed before the one user 1 already had.
        assertEquals(listOf("盐渍柠檬", "盐焗鸡"), titles(call("/app/find/my_forum_index", 1, "page" to 1, "title" to "")))
        // ft_id 2 is the type picked at position 1; the image URL must point at an uploaded file.
        val info = call("/app/find/forum_index", 1, "page" to 1, "ft_id" to 2, "title" to "")["data"].asJsonObject["list"].asJsonArray[0].asJsonObject
        assertTrue(info["forum_img_url"].asString.contains("upload"))
        // The post shows in its type's grid.
        found.view!!.findViewById<QMUITabSegment>(R.id.mTabSegment).selectTab(1)
        idle()
        // Tab 1 selects that type's grid child fragment, which must show the new post.
        val grid = found.childFragmentManager.fragments.first { it is FoundListInfoFragment && it.isShowing }.view!!
        waitUntil { "盐渍柠檬" in rowTexts(grid) }
    }

    /**
     * Depth-first; returns the first ListView under v, or null if there is none.
     */
    private fun findList(v: View): android.widget.ListView? = when (v) {
        is android.widget.ListView -> v
        is android.view.ViewGroup -> (0 until v.childCount).mapNotNull { findList(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /**
     * Opens a post's detail directly; with comment true it also goes to the comment list.
     */
    private fun openDetail(id: Int, comment: Boolean = false): Activity =
        launch(Intent(RuntimeEnvironment.getApplication(), FoundListInfoDetailActivity::class.java).putExtra("id", id).putExtra("gotoComment", comment))

    @Test
    fun postDetailLikesOnceCollectsFollowsCommentsAndOpensGoods() {
        login()
        val d = openDetail(2)
        waitUntil { "麻婆豆腐" in screen(d) }
        val zan = d.findViewById<TextView>(R.id.mZanBtn)
        // Already liked in the seed: the button is off and stays at 1.
        assertEquals("1", zan.text.toString())
        assertFalse(zan.isEnabled)
        val d1 = openDetail(1)
        waitUntil { "红烧肉" in screen(d1) }
        val zan1 = d1.findViewById<TextView>(R.id.mZanBtn)
        // A like on post 1 raises it to 2 and turns the button off, so a second like cannot be
        // sent.
        zan1.performClick()
        waitUntil { zan1.text.toString() == "2" }
        assertFalse(zan1.isEnabled)
        val collect = d1.findViewById<TextView>(R.id.mCommentCollectTxt)
        // Post 1 starts collected and its author followed; each tap below toggles one off and the
        // server agrees.
        assertEquals("已收藏", collect.text.toString())
        collect.performClick()
        waitUntil { collect.text.toString() == "收藏" }
        assertEquals(0, titles(call("/app/find/forum_collect_list", 1, "page" to 1)).size)
        val follow = d1.findViewById<TextView>(R.id.mFollowBtn)
        assertEquals("已关注", follow.text.toString())
        follow.performClick()
        waitUntil { follow.text.toString() == "+ 关注" }
        // Comment preview and a new comment through the dialog.
        assertTrue(screen(d1).containsAll(listOf("看起来好好吃！", "周末试试。")))
        d1.findViewById<View>(R.id.mCommentBtn).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The text has spaces around it; the wait below wants the bare text, so they are trimmed
        // before it shows.
        dialog.findViewById<EditText>(R.id.mContentEt).setText("  好香  ")
        dialog.findViewById<View>(R.id.mSendBtn).performClick()
        waitUntil { "好香" in screen(d1) }
        // Linked goods open goods detail.
        row(d1.findViewById(R.id.mGoodsList), 0).performClick()
        // Goods detail lives in another package and is compared by class name.
        assertEquals("net.torberex.goods.ui.activity.GoodsDetailActivity", nextStarted()!!.component!!.className)
        // Text with % and # goes to the page whole, as HTML and not as URL data.
        call("/app/find/forum_add", 2, "ft_id" to 1, "title" to "盐水鸭", "content_str" to "盐 5%\n#2 火候")
        // The new post is expected to get id 6.
        val d6 = openDetail(6)
        waitUntil { "盐水鸭" in screen(d6) }
        val html = shadowOf(d6.findViewById<android.webkit.WebView>(R.id.mContentWeb)).lastLoadDataWithBaseURL
        // Each line becomes a paragraph and % and # arrive unchanged, as the shadow's recorded
        // loadDataWithBaseURL data and MIME type.
        assertEquals("<p>盐 5%</p><p>#2 火候</p>" to "text/html", html?.data to html?.mimeType)
    }

    @Test
    fun commentListShowsRepliesLikesOnceAndReplies() {
        login()
        val l = launch(Intent(RuntimeEnvironment.getApplication(), FoundCommentListActivity::class.java).putExtra("id", 1))
        waitUntil { "谢谢支持，记得大火收汁。" in screen(l) }
        val first = row(list(l.window.decorView), 0)
        assertEquals("周末试试。", first.findViewById<TextView>(R.id.mCommentContent).text.toString())
        // Like a comment once.
        val zan = first.findViewById<TextView>(R.id.mCommentZanBtn)
        zan.performClick()
        waitUntil { zan.text.toString() == "1" }
        // A second tap leaves the count at 1.
        zan.performClick()
        idle()
        assertEquals("1", zan.text.toString())
        // Reply to the reply through the dialog.
        first.findViewById<RecyclerView>(R.id.mRelayList).let { row(it, 0) }.findViewById<View>(R.id.mRelayReplyBtn).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.mContentEt).setText("收到")
        dialog.findViewById<View>(R.id.mSendBtn).performClick()
        waitUntil { "收到" in screen(l) }
        assertEquals("评论成功", tip())
        // An empty text is refused by the dialog.
        first.findViewById<View>(R.id.mCommentReplyBtn).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.mContentEt).setText("   ")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mSendBtn).performClick()
        // The toast is read right after the click with no wait, so the dialog refuses before any
        // request.
        assertEquals("评论内容不能为空", tip())
        // User 2 (the one replied to) sees it among their dynamics.
        assertTrue(call("/app/find/dynamic_index", 2, "page" to 1)["data"].asJsonObject["list"].asJsonArray.any { it.asJsonObject["content"].asString == "收到" })
        // Twelve comments: the second page comes with load-more.
        repeat(10) { call("/app/find/forum_comment_save", 3, "forum_id" to 1, "content" to "第${it}条", "comment_id" to 0, "reply_user_id" to 0, "pid" to 0) }
        refresh(l.window.decorView)
        waitUntil { "第9条" in screen(l) }
        failThenRetry(list(l.window.decorView))
        // The first page plus the retried second page hold all twelve.
        waitUntil { data(l.window.decorView).size == 12 }
    }
}
