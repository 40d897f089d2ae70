/*
 * Exercises login, registration, password reset, WeChat login and the user centre, and supplies
 * top-level helpers shared by the user tests. Tests start MainActivity from its launcher intent as
 * a controller, open the 我的 tab, tap through click, which asserts the view is enabled and then
 * idles, and follow each started intent with open, which checks its class and launches it. Results
 * are read from toast texts through tip, from userId and UserUtil, and from started intents. back
 * pauses and resumes the main controller so the user centre reloads, and the WeChat answer set on
 * UMShareAPI is cleared after each test.
 */
package net.torberex.user

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.luck.picture.lib.PictureSelectorActivity
import com.umeng.socialize.UMShareAPI
import net.torberex.common.userId
import net.torberex.saltmall.AppTest
import net.torberex.saltmall.MainActivity
import net.torberex.user.ui.activity.BindMobileActivity
import net.torberex.user.ui.activity.FindPassActivity
import net.torberex.user.ui.activity.LoginActivity
import net.torberex.user.ui.activity.RegActivity
import net.torberex.user.ui.activity.UserInfoActivity
import net.torberex.user.ui.activity.WalletActivity
import net.torberex.user.ui.fragment.RegByCompanyFragment
import net.torberex.user.ui.fragment.RegByUserFragment
import net.torberex.user.ui.fragment.UserFragment
import net.torberex.user.utils.UserUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

// Helpers shared by the user tests (AccountTest, UserPagesTest).
fun View.v(id: Int): View = findViewById(id)
/**
 * Short lookups that spare the cast; type(id, null) clears a field, as TextView takes null text as
 * empty.
 */
fun Activity.v(id: Int): View = findViewById(id)
fun View.type(id: Int, s: String?) = findViewById<EditText>(id).setText(s)
fun View.txt(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.page(): View = window.decorView

/** Lets posted delays run (showTip(.., true) closes the screen after 1 s). */
fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

/** Runs [action] and returns the text of the app's tip toast it shows. */
fun AppTest.tip(action: () -> Unit): String {
    // Counts toasts before the action, so a toast shown earlier is not taken as its answer.
    val n = ShadowToast.shownToastCount()
    action()
    waitUntil { ShadowToast.shownToastCount() > n }
    return (ShadowToast.getLatestToast().view as TextView).text.toString()
}

/** The started intent for [cls] (the next one started), launched. */
fun AppTest.open(cls: Class<*>): Activity {
    val intent = nextStarted()!!
    // Fails if the next started intent is for another class, since only one queued intent is
    // taken.
    assertEquals(cls.name, intent.component!!.className)
    return launch(intent)
}

/** The app from its launcher intent, kept as a controller so the tests can pause and resume it. */
fun AppTest.startMain(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    // Built from the package's launcher intent, so the activity starts as it would from the
    // launcher.
    val c = track(Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup())
    idle()
    return c
}

/** Taps the "我的" tab and returns the user centre's view. */
fun AppTest.mine(c: ActivityController<MainActivity>): View {
    // The tab is found by its label inside mTabSegment.
    viewWithText(c.get().v(R.id.mTabSegment), "我的")!!.performClick()
    idle()
    return c.get().supportFragmentManager.fragments.first { it is UserFragment }.view!!
}

/** Back to the user centre from another screen: it refreshes on resume. */
fun AppTest.back(c: ActivityController<MainActivity>) {
    c.pause().resume()
    idle()
}

fun AppTest.click(v: View) {
    // Fails the test on a disabled view instead of letting the tap pass silently.
    assertTrue(v.isEnabled)
    v.performClick()
    idle()
}

fun rows(list: View): List<String> {
    val rv = list as RecyclerView
    // Measures 1080 px wide and at most 4000 px tall, then lays out at the measured height, so the
    // rows are bound as children before they are read.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    rv.layout(0, 0, 1080, rv.measuredHeight)
    return (0 until rv.childCount).map { textsOf(rv.getChildAt(it)) }
}

/**
 * Hidden views give empty text; a group joins its children's non-blank texts with single spaces,
 * so a row with one visible and one hidden TextView gives only the visible text.
 */
private fun textsOf(v: View): String = when {
    v.visibility != View.VISIBLE -> ""
    v is TextView -> v.text.toString()
    v is android.view.ViewGroup -> (0 until v.childCount).map { textsOf(v.getChildAt(it)) }.filter { it.isNotBlank() }.joinToString(" ")
    else -> ""
}

/**
 * Returns only a dialog still showing; a dismissed latest dialog gives null.
 */
fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** Taps "相册" in the picker sheet and answers the device's gallery with a picture file. */
fun AppTest.pickPhoto(host: Activity) {
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
    val pick = nextStarted()!!
    // PictureSelectorActivity sits between host and gallery: it is built from the host's intent
    // and then itself starts the GET_CONTENT request.
    val proxy = track(Robolectric.buildActivity(PictureSelectorActivity::class.java, pick).setup()).get()
    val gallery = nextStarted()!!
    assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
    val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
    // Writes 64 bytes, 0 to 63, so the picked file exists and is not empty.
    photo.writeBytes(ByteArray(64) { it.toByte() })
    // The gallery answer goes to the picker first, and the picker's own result is then handed to
    // the host, one hop after the other.
    shadowOf(proxy).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(proxy).resultIntent)
    idle()
}

/** Account: login, register, find password, WeChat login, user centre. */
class AccountTest : AppTest() {

    @After
    fun signOut() {
        // With no answer set, WeChat counts as not signed in, which the next test starts from.
        UMShareAPI.setTestAnswer(null)
    }

    private fun openLogin(): Pair<ActivityController<MainActivity>, Activity> {
        val main = startMain()
        val mine = mine(main)
        // the found tab's lists ask for a login as soon as the app starts logged out: not this button's
        generateSequence { nextStarted() }.count()
        click(mine.v(R.id.mLoginBtn))
        return main to open(LoginActivity::class.java)
    }

    private fun <T : Fragment> Activity.frag(cls: Class<T>): View =
            (this as FragmentActivity).supportFragmentManager.fragments.first { cls.isInstance(it) }.view!!

    /** Sends the SMS code from a form and types the code the server issued. */
    private fun code(form: View, mobile: String) {
        form.type(R.id.mMobileEt, mobile)
        // The code button disables itself once the code is sent.
        assertEquals("验证码已发送", tip { click(form.v(R.id.mVcodeBtn)) })
        assertFalse(form.v(R.id.mVcodeBtn).isEnabled)
        // Types the code the test server issued for that number.
        form.type(R.id.mVcodeEt, server.smsCode(mobile))
    }

    /**
     * p2 defaults to p1, so both fields match unless a test wants a mismatch.
     */
    private fun passes(form: View, p1: String, p2: String = p1) {
        form.type(R.id.mPassEt, p1)
        form.type(R.id.mPassEt2, p2)
    }

    private fun login(login: Activity, mobile: String, pass: String): String {
        login.page().type(R.id.mMobileEt, mobile)
        login.page().type(R.id.mPwdEt, pass)
        return tip { click(login.v(R.id.mLoginBtn)) }
    }

    @Test
    fun loginFromUserCentre() {
        val (main, login) = openLogin()
        assertEquals("登录成功", login(login, "13800000000", "123456"))
        // The seeded account 13800000000 has user id 1.
        assertEquals(1, userId)
        // Lets the delayed close run before isFinishing is checked.
        later()
        assertTrue(login.isFinishing)
        back(main)
        val mine = mine(main)
        waitUntil { mine.txt(R.id.mUserName) == "盐小二" }
        assertFalse(mine.v(R.id.mLoginBtn).isShown)
    }

    @Test
    fun loginChecks() {
        val (_, login) = openLogin()
        login.page().type(R.id.mMobileEt, "13800000000")
        // The field shows the number grouped 3-4-4.
        assertEquals("138 0000 0000", login.page().txt(R.id.mMobileEt))
        // The login button stays disabled while the password field is empty.
        assertFalse(login.v(R.id.mLoginBtn).isEnabled)
        assertEquals("手机号或密码错误", login(login, "13800000000", "654321"))
        assertEquals(0, userId)
        assertFalse(login.isFinishing)
    }

    @Test
    fun registerPerson() {
        val (_, login) = openLogin()
        click(login.v(R.id.mRegBtn))
        val reg = open(RegActivity::class.java)
        val form = reg.frag(RegByUserFragment::class.java)
        code(form, "13900000009")
        passes(form, "abc123")
        assertEquals("注册成功", tip { click(form.v(R.id.mRegBtn)) })
        assertEquals(Activity.RESULT_OK, shadowOf(reg).resultCode)
        assertEquals("13900000009", UserUtil.getUserInfo().mobile)
        // A new account gets an id above the seeded user's.
        assertTrue(userId > 1)
    }

    @Test
    fun registerChecks() {
        val (_, login) = openLogin()
        click(login.v(R.id.mRegBtn))
        val reg = open(RegActivity::class.java)
        val form = reg.frag(RegByUserFragment::class.java)
        // A seven-digit number leaves the code button disabled.
        form.type(R.id.mMobileEt, "1390000")
        assertFalse(form.v(R.id.mVcodeBtn).isEnabled)
        code(form, "13900000009")
        form.type(R.id.mPassEt, "abc123")
        // Disabled while the second password field is still empty.
        assertFalse(form.v(R.id.mRegBtn).isEnabled)
        passes(form, "abc12")
        // Length is checked first: abc12 has five characters, so the length tip shows before any
        // equality check.
        assertEquals("密码不能少于6位!", tip { click(form.v(R.id.mRegBtn)) })
        passes(form, "abc123", "abc124")
        assertEquals("两次密码输入不一致!", tip { click(form.v(R.id.mRegBtn)) })
        val company = reg.frag(RegByCompanyFragment::class.java)
        company.type(R.id.mCompanyNameEt, "盐味食品有限公司")
        company.type(R.id.mMobileEt, "13900000006")
        // Every other field is filled, so the missing licence image is the tip that shows.
        company.type(R.id.mVcodeEt, "123456")
        passes(company, "abc123")
        assertEquals("请选择资质图片!", tip { click(company.v(R.id.mRegBtn)) })
        assertEquals(0, userId)
    }

    @Test
    fun registerCompanyThenLogin() {
        val (main, login) = openLogin()
        click(login.v(R.id.mRegBtn))
        val reg = open(RegActivity::class.java)
        val form = reg.frag(RegByCompanyFragment::class.java)
        form.type(R.id.mCompanyNameEt, "盐味食品有限公司")
        code(form, "13900000006")
        passes(form, "abc123")
        click(form.v(R.id.mMaterialImg))
        pickPhoto(reg)
        assertEquals("注册成功", tip { click(form.v(R.id.mRegBtn)) })
        later()
        assertTrue(reg.isFinishing)
        // A company registration does not sign the user in.
        assertEquals(0, userId)
        // the company logs in and sees its licence in the user info
        assertEquals("登录成功", login(login, "13900000006", "abc123"))
        back(main)
        click(mine(main).v(R.id.mEditInfoBtn))
        val info = open(UserInfoActivity::class.java)
        assertEquals("商家名称", info.page().txt(R.id.mNameLabel))
        assertEquals("盐味食品有限公司", info.page().txt(R.id.mNickName))
        assertTrue(info.v(R.id.mZzRoot).isShown)
        assertTrue(UserUtil.getUserInfo().zzImg.contains("upload"))
    }

    @Test
    fun findPassword() {
        val (_, login) = openLogin()
        click(login.v(R.id.mFindPassBtn))
        val find = open(FindPassActivity::class.java)
        code(find.page(), "13800000001")
        passes(find.page(), "654321")
        assertEquals("设置成功，请登录", tip { click(find.v(R.id.mChangeBtn)) })
        later()
        assertTrue(find.isFinishing)
        // The old password is refused after the reset.
        assertEquals("手机号或密码错误", login(login, "13800000001", "123456"))
        assertEquals("登录成功", login(login, "13800000001", "654321"))
        // 13800000001 is user 2.
        assertEquals(2, userId)
    }

    @Test
    fun wechatLoginAndBindMobile() {
        val (_, login) = openLogin()
        // not signed in to WeChat: nothing happens
        click(login.v(R.id.mWxLoginBtn))
        assertNull(nextStarted())
        assertEquals(0, userId)
        // a bound WeChat account logs straight in
        UMShareAPI.setTestAnswer(mapOf("uid" to "wx_unionid_bound_1", "name" to "盐小二", "iconurl" to "http://127.0.0.1/a.png"))
        assertEquals("登录成功", tip { click(login.v(R.id.mWxLoginBtn)) })
        assertEquals(1, userId)
        // Clears the stored user info before the next WeChat login.
        UserUtil.putUserInfo(null)
        // an unknown one binds a mobile first
        UMShareAPI.setTestAnswer(mapOf("uid" to "wx_new_user", "name" to "微信用户", "iconurl" to "http://127.0.0.1/b.png"))
        click(login.v(R.id.mWxLoginBtn))
        // The bind screen starts only after the server answers, so the test waits; peek leaves the
        // intent queued for open().
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val bindIntent = shadowOf(login).peekNextStartedActivity()
        val bind = open(BindMobileActivity::class.java)
        code(bind.page(), "13900000007")
        assertEquals("绑定成功", tip { click(bind.v(R.id.mBindBtn)) })
        assertEquals(Activity.RESULT_OK, shadowOf(bind).resultCode)
        assertEquals("微信用户", UserUtil.getUserInfo().name)
        assertEquals("13900000007", UserUtil.getUserInfo().mobile)
        // Handing RESULT_OK back as the bind result makes the login screen finish.
        shadowOf(login).receiveResult(bindIntent, Activity.RESULT_OK, null)
        assertTrue(login.isFinishing)
    }

    @Test
    fun userCentreLoggedOut() {
        val main = startMain()
        val mine = mine(main)
        assertTrue(mine.v(R.id.mLoginBtn).isShown)
        // Every view for a signed-in user stays hidden.
        listOf(R.id.mAvater, R.id.mUserName, R.id.mWalletBtn, R.id.mLogOutBtn, R.id.mBadgeDSH).forEach { assertFalse(mine.v(it).isShown) }
        // every link is behind the login gate
        click(mine.v(R.id.mScoreBtn))
        open(LoginActivity::class.java)
        click(mine.v(R.id.mOrderDFK))
        open(LoginActivity::class.java)
    }

    @Test
    fun userCentreLoggedIn() {
        // Storing user_id before start makes the app start signed in as user 1.
        SPUtils.getInstance().put("user_id", 1)
        val main = startMain()
        val mine = mine(main)
        waitUntil { mine.txt(R.id.mUserName) == "盐小二" && mine.v(R.id.mBadgeNotice).isShown }
        assertFalse(mine.v(R.id.mLoginBtn).isShown)
        // Of the four order badges only mBadgeDFK is hidden for user 1.
        assertEquals(listOf(false, true, true, true), listOf(R.id.mBadgeDFK, R.id.mBadgeDFH, R.id.mBadgeDSH, R.id.mBadgeDPJ).map { mine.v(it).isShown })
        assertEquals("13800000000", UserUtil.getUserInfo().mobile)
        // links
        click(mine.v(R.id.mWalletBtn))
        open(WalletActivity::class.java)
        click(mine.v(R.id.mOrderDSH))
        // mOrderDSH starts its screen with index 3.
        assertEquals(3, nextStarted()!!.getIntExtra("index", -1))
        click(mine.v(R.id.mCollectBtn))
        assertTrue(nextStarted()!!.component!!.className.contains("Collect"))
        // service phones: a row opens the dialer
        click(mine.v(R.id.mKefuBtn))
        val tels = latestDialog()!!.window!!.decorView
        assertEquals(listOf("400-800-1234", "020-38881234"), rows(tels.v(R.id.listView)))
        (tels.v(R.id.listView) as RecyclerView).getChildAt(1).performClick()
        val dial = nextStarted()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:020-38881234", dial.data.toString())
        // With no QQ installed on the test device the button only shows a tip.
        assertEquals("没有安装QQ", tip { click(mine.v(R.id.mQQbtn)) })
        // logout asks first
        click(mine.v(R.id.mLogOutBtn))
        val ask = latestDialog()!!.window!!.decorView
        // Confirming clears userId, and the centre turns back to its logged-out look at once,
        // without a resume.
        assertEquals("已退出", tip { viewWithText(ask, "确定")!!.performClick() })
        assertEquals(0, userId)
        assertTrue(mine.v(R.id.mLoginBtn).isShown)
        assertFalse(mine.v(R.id.mBadgeNotice).isShown)
    }
}
