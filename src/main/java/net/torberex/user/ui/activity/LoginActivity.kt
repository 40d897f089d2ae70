/*
 * Runs the sign-in screen, which offers mobile and password login, WeChat login through the UMeng
 * share SDK, and links to registration and password recovery. Both login paths call UserApi, store
 * the returned User with UserUtil, post OnLoginChange on RxBus and show a success tip. A WeChat
 * user with no account is sent to BindMobileActivity instead. Registration and binding both use
 * request code 999, and onActivityResult closes this screen when either returns RESULT_OK.
 */
package net.torberex.user.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.rxbus.RxBus
import com.jaeger.library.StatusBarUtil
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_login.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.enable
import net.torberex.common.ext.loading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.widgets.PhoneTextWatcher
import net.torberex.provider.event.OnLoginChange
import net.torberex.user.R
import net.torberex.user.api.UserApi
import net.torberex.user.bean.User
import net.torberex.user.utils.UserUtil

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

@Route(path = "/userCenter/login")
class LoginActivity : BaseActivity() {

    /**
     * Created on first use, so the SDK handle is only fetched when WeChat login is tapped.
     */
    private val shareApi by lazy { UMShareAPI.get(this) }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTranslucent(this, 0)
        mHeaderBar.leftView.click { onBackPressed() }
        mRegBtn.click {
            startActivityForResult<RegActivity>(999)
        }
        mFindPassBtn.click {
            startActivity<FindPassActivity>()
        }
        mMobileEt.addTextChangedListener(PhoneTextWatcher(mMobileEt))
        // The same check is attached to both fields, so the button state depends on each of them.
        mLoginBtn.enable(mMobileEt) { isBtnEnable() }
        mLoginBtn.enable(mPwdEt) { isBtnEnable() }
        mLoginBtn.click { doLogin() }
        // The literal is larger than Int.MAX_VALUE, so Kotlin types it as Long, and toInt gives
        // the signed ARGB int that setColorFilter expects.
        mWxLoginBtn.setColorFilter(0xFFFE9C2F.toInt())
        mWxLoginBtn.click {
            // Only onComplete acts, so cancelling or failing the WeChat authorisation leaves the
            // screen as it is.
            shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
                    doWXLogin(data)
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                }
            })
        }
    }

    /**
     * A field holding only spaces counts as filled, because only null or empty text fails the
     * check.
     */
    private fun isBtnEnable(): Boolean {
        return !mMobileEt.text.isNullOrEmpty() && !mPwdEt.text.isNullOrEmpty()
    }

    fun doWXLogin(data: Map<String, String>) {
        // The "uid" value is used as the unionid, and if it is absent no request is made.
        val unionid = data["uid"]
        val name = data["name"]!!
        val iconUrl = data["iconurl"]!!
        if (unionid != null) {
            UserApi.loginWx(unionid)
                    .bindToLifecycle(this)
                    .subscribe(object : RxSubscriber<User>(this, loading) {
                        override fun onSucc(t: User) {
                            // No account bound to this WeChat user yet: go bind a mobile number
                            if (t.id == 0) {
                                // The WeChat name and icon are passed along with the unionid, so
                                // the bind screen can create the account, and its RESULT_OK is
                                // handled in onActivityResult.
                                startActivityForResult<BindMobileActivity>(999, "unionid" to unionid, "name" to name, "iconurl" to iconUrl)
                            } else {
                                UserUtil.putUserInfo(t)
                                RxBus.getDefault().post(OnLoginChange())
                                showTip("登录成功", true)
                            }
                        }

                        override fun onFail(e: ApiException) {
                            showTip(e.message)
                        }

                    })
        }
    }

    private fun doLogin() {
        // Spaces are stripped from the number, so "138 0000 0000" is sent as "13800000000".
        val mobile = mMobileEt.text.toString().replace(" ", "")
        val pass = mPwdEt.text.toString()
        // The password is trimmed, so "  abc " is sent as "abc".
        UserApi.login(mobile, pass.trim())
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<User>(this, loading) {
                    override fun onSucc(t: User) {
                        UserUtil.putUserInfo(t)
                        RxBus.getDefault().post(OnLoginChange())
                        showTip("登录成功", true)
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both child screens use request code 999, so a successful registration or binding closes
        // login, while any other result keeps it open.
        if (resultCode == Activity.RESULT_OK && requestCode == 999) {
            finish()
        }
    }
}
