package net.torberex.saltmall

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.zhouyou.http.EasyHttp
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.BackendServer
import java.net.InetAddress
import java.net.ServerSocket

/** Base of the app's tests: a fresh seed on the server, the app started as its host starts it. */
@RunWith(AppTestRunner::class)
abstract class AppTest {
    val server: BackendServer get() = AppTestRunner.server

    @Before
    fun resetState() {
        server.reset()
        // utilcode keeps its preferences object from test to test: start each test logged out.
        SPUtils.getInstance().clear()
    }

    private val created = mutableListOf<ActivityController<*>>()

    /** Keeps [controller] so that the end of the test takes its activity down. */
    fun <T : Activity> track(controller: ActivityController<T>): ActivityController<T> =
        controller.also { created += it }

    /**
     * Takes down the activities the test created, newest first, as the host does (their
     * bindToLifecycle then drops their requests), and lets the requests still on their way and
     * what they posted settle in this test, not in the next.
     */
    @After
    fun tearDown() {
        created.asReversed().forEach { it.close() }
        val http = EasyHttp.getInstance().okHttpClient.dispatcher()
        waitUntil { http.runningCallsCount() == 0 }
        idle()
        ARouter.getInstance().destroy()
    }

    /** Starts the launcher activity through the launcher intent, as the device's home screen does. */
    fun launchApp(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Creates and shows the activity an intent names, and waits for its first data. */
    fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = track(Robolectric.buildActivity(type, intent).setup()).get()
        idle()
        return activity
    }

    /** Points the app at a closed port, so that each request fails as with no network, until [serverUp]. */
    fun serverDown() {
        val closed = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        EasyHttp.getInstance().setBaseUrl("http://127.0.0.1:$closed/")
    }

    fun serverUp() {
        EasyHttp.getInstance().setBaseUrl(server.url())
    }

    /** Scrolls [list] to its load-more row with the server down, then taps the failed row's retry with it up. */
    fun failThenRetry(list: RecyclerView) {
        serverDown()
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { viewWithText(list, "加载失败，点击重试") != null }
        serverUp()
        viewWithText(list, "加载失败，点击重试")!!.performClick()
    }

    /** The next activity the app started, or null. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Runs the main looper while the app's HTTP calls finish on their threads, until [done] holds. */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** Lets pending requests and posted work settle. */
    fun idle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(30)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }

    /** The first shown view under [root] whose text is [text]. */
    fun viewWithText(root: View, text: String): View? {
        if (!root.isShown) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) (0 until root.childCount).forEach { i ->
            viewWithText(root.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    fun screen(activity: Activity): List<String> = texts(activity.window.decorView)
}
