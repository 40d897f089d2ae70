/*
 * Registers a new user from a mobile number, an SMS verification code and a password typed twice,
 * sending them through UserApi. The register button depends on all four fields having text. The
 * code button depends on the mobile number passing a simple format check. Pressing the code button
 * only calls mVcodeBtn.requestSendVerifyNumber; the actual SMS request is made in getVcode, which
 * runs when the VerifyButton calls back through its OnVerifyBtnClick. After a successful
 * registration the returned user is stored, the host activity's result is set to RESULT_OK and an
 * OnLoginChange event is posted on RxBus so other screens can react.
 */
package net.torberex.user.ui.fragment

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import com.blankj.rxbus.RxBus
import com.blankj.utilcode.util.RegexUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import com.zhouyou.http.subsciber.BaseSubscriber
import kotlinx.android.synthetic.main.fragment_reg_user.*
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.enable
import net.torberex.common.ext.getLoading
import net.torberex.common.ui.BaseFragment
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.PhoneTextWatcher
import net.torberex.provider.event.OnLoginChange
import net.torberex.user.R
import net.torberex.user.api.SmsType
import net.torberex.user.api.UserApi
import net.torberex.user.bean.User
import net.torberex.user.utils.UserUtil
import net.torberex.user.widgets.VerifyButton

class RegByUserFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_reg_user

    override fun initView() {
        mMobileEt.addTextChangedListener(PhoneTextWatcher(mMobileEt))
        initBtns()
    }

    private fun initBtns() {
        // The same isBtnEnable predicate is registered against each of the four fields, so no
        // single field decides the button state on its own.
        mRegBtn.enable(mMobileEt) { isBtnEnable() }
        mRegBtn.enable(mVcodeEt) { isBtnEnable() }
        mRegBtn.enable(mPassEt) { isBtnEnable() }
        mRegBtn.enable(mPassEt2) { isBtnEnable() }
        mRegBtn.click {
            //注册
            doReg()
        }

        mVcodeBtn.enable(mMobileEt) {
            if (mMobileEt.text.isNullOrEmpty()) {
                false
            } else {
                // Spaces are stripped before the regex check, so "123 4567 8901" is tested as
                // "12345678901".
                RegexUtils.isMobileSimple(mMobileEt.text.toString().replace(" ", ""))
            }
        }
        mVcodeBtn.click {
            // This does not fetch the code itself; getVcode runs only when the button fires the
            // onClick callback set below.
            mVcodeBtn.requestSendVerifyNumber()
        }
        mVcodeBtn.setOnVerifyBtnClick(object :VerifyButton.OnVerifyBtnClick{
            override fun onClick() {
                getVcode()
            }

        })
    }

    /**
     * Only emptiness is checked here; the minimum length and the matching of the two passwords are
     * checked in doReg.
     */
    private fun isBtnEnable() = !mMobileEt.text.isNullOrEmpty()
            && !mVcodeEt.text.isNullOrEmpty()
            && !mPassEt.text.isNullOrEmpty()
            && !mPassEt2.text.isNullOrEmpty()

    private fun doReg() {
        val mobile = mMobileEt.text.toString().replace(" ", "")
        val pass1 = mPassEt.text.toString().trim()
        val pass2 = mPassEt2.text.toString().trim()
        val vcode = mVcodeEt.text.toString().trim()
        // The length is measured after trimming, so " abc12 " counts as 5 characters and is
        // rejected.
        if (pass1.length < 6 || pass2.length < 6) {
            showTip("密码不能少于6位!")
            return
        }
        if (pass1 != pass2) {
            showTip("两次密码输入不一致!")
            return
        }
        // Both password fields are sent even though they are equal by this point.
        UserApi.regByUser(mobile, pass1, pass2, vcode)
                .bindToLifecycle(this)
                .subscribe(object : RxSubscriber<User>(requireContext(), getLoading()) {
                    override fun onSucc(t: User) {
                        UserUtil.putUserInfo(t)
                        // The result is set before the success tip so the caller sees RESULT_OK
                        // whatever showTip then does with the screen.
                        requireActivity().setResult(Activity.RESULT_OK)
                        RxBus.getDefault().post(OnLoginChange())
                        showTip("注册成功", true)
                    }

                    override fun onFail(e: ApiException) {
                        showTip(e.message)
                    }
                })
    }

    private fun getVcode() {
        val mobile = mMobileEt.text.toString().replace(" ", "")
        // Bound until the screen is destroyed, so no tip is shown after it is gone.
        UserApi.getVcode(mobile, SmsType.REG)
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : BaseSubscriber<String>() {
                    override fun onNext(t: String) {
                        super.onNext(t)
                        // The response arrives as a raw string and is parsed into ApiResult only
                        // to read its msg; the !! throws if parsing yields null.
                        showTip(JsonUtil.fromJson(t, ApiResult::class.java)!!.msg)
                    }

                    override fun onError(e: ApiException) {
                        showTip(e.message)
                    }
                })
    }
}
