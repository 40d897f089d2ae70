/*
 * Resets a forgotten password using a phone number, an SMS code and a new password entered twice.
 * initView formats the phone field and wires the buttons. The submit button follows whether all
 * four fields are non-empty, and the code button follows whether the space-stripped number passes
 * a simple mobile check. The SMS request goes out only through the VerifyButton callback, which
 * calls getVcode with SmsType.FIND_PASS. doFind checks the passwords locally before calling
 * findPass and shows the server's reply with showTip.
 */
package net.torberex.user.ui.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import com.blankj.utilcode.util.RegexUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import com.zhouyou.http.subsciber.BaseSubscriber
import kotlinx.android.synthetic.main.activity_find_pass.*
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.enable
import net.torberex.common.ext.loading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.PhoneTextWatcher
import net.torberex.user.R
import net.torberex.user.api.SmsType
import net.torberex.user.api.UserApi
import net.torberex.user.widgets.VerifyButton

class FindPassActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_find_pass
    }

    override fun initView(savedInstanceState: Bundle?) {
        //号码输入框监听
        mMobileEt.addTextChangedListener(PhoneTextWatcher(mMobileEt))
        initBtns()
    }

    private fun initBtns() {
        //手机输入框
        mChangeBtn.enable(mMobileEt) { isBtnEnable() }

        //验证码
        mChangeBtn.enable(mVcodeEt) { isBtnEnable() }

        //密码
        mChangeBtn.enable(mPassEt) { isBtnEnable() }
        //重复密码
        mChangeBtn.enable(mPassEt2) { isBtnEnable() }

        //按钮
        mChangeBtn.click { doFind() }
        //获取验证码
        mVcodeBtn.enable(mMobileEt) {
            // Spaces are removed before the regex check, and an empty field returns false without
            // running the regex.
            if (mMobileEt.text.isNullOrEmpty()) false else RegexUtils.isMobileSimple(mMobileEt.text.toString().replace(" ", ""))
        }

        mVcodeBtn.click {
            // This click does not request the code itself; getVcode runs only from the
            // OnVerifyBtnClick callback registered below.
            mVcodeBtn.requestSendVerifyNumber()
        }
        mVcodeBtn.setOnVerifyBtnClick(object: VerifyButton.OnVerifyBtnClick {
            override fun onClick() {
                getVcode()
            }
        })
    }

    /**
     * Only emptiness is checked here; the length and match rules are applied in doFind when the
     * button is clicked.
     */
    private fun isBtnEnable(): Boolean {
        if (mMobileEt.text.isNullOrEmpty()) return false
        if (mVcodeEt.text.isNullOrEmpty()) return false
        if (mPassEt.text.isNullOrEmpty()) return false
        if (mPassEt2.text.isNullOrEmpty()) return false
        return true
    }

    //获取验证码
    private fun getVcode() {
        val mobile = mMobileEt.text.toString().replace(" ", "")
        // The subscription is bound until ON_DESTROY, and onNext shows the parsed msg whether or
        // not the server reports success.
        UserApi.getVcode(mobile, SmsType.FIND_PASS).bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribe(object : BaseSubscriber<String>() {
            override fun onError(e: ApiException) {
                showTip(e.message)
            }

            override fun onNext(t: String) {
                super.onNext(t)
                showTip(JsonUtil.fromJson(t, ApiResult::class.java).msg)
            }
        })
    }

    //重置密码
    private fun doFind() {
        val mobile = mMobileEt.text.toString().replace(" ", "")
        val pass = mPassEt.text.toString().trim()
        val pass2 = mPassEt2.text.toString().trim()
        val vcode = mVcodeEt.text.toString().trim()

        // Lengths are measured after trim, so "12345 " counts as 5 and is rejected. Because this
        // check runs before the match check, two short, different passwords get the length
        // message.
        if (pass.length < 6 || pass2.length < 6) {
            showTip("密码不能少于6位!")
            return
        }

        if (pass != pass2) {
            showTip("两次密码输入不一致!")
            return
        }

        // Both passwords are sent along with the code, and loading is handed to RxSubscriber.
        UserApi.findPass(mobile, pass, pass2, vcode).bindToLifecycle(this).subscribe(object : RxSubscriber<String>(this, loading) {
            override fun onSucc(t: String) {
                val apiResult = JsonUtil.fromJson(t, ApiResult::class.java)
                // A parsed reply that is not ok shows the server's msg instead of the success tip.
                if (apiResult.isOk) {
                    showTip("设置成功，请登录", true)
                } else {
                    showTip(apiResult.msg)
                }
            }

            override fun onFail(e: ApiException) {
                showTip(e.message)
            }
        })
    }
}
