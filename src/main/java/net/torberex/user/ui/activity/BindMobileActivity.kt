/*
 * Lets a user whose third-party account details arrive as intent extras finish registration by
 * binding a mobile number confirmed with an SMS code. initView wires the inputs: the bind button
 * tracks both fields, and the code button tracks whether the mobile field holds a valid number.
 * The code button's click goes to the VerifyButton's requestSendVerifyNumber, and the code request
 * itself runs only through its OnVerifyBtnClick callback into getVcode. A successful bind stores
 * the returned user, posts OnLoginChange on RxBus and sets RESULT_OK.
 */
package net.torberex.user.ui.activity

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.os.Bundle

import com.blankj.rxbus.RxBus
import com.blankj.utilcode.util.RegexUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import com.zhouyou.http.subsciber.BaseSubscriber

import kotlinx.android.synthetic.main.activity_bind_mobile.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.enable
import net.torberex.common.ext.loading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.PhoneTextWatcher
import net.torberex.provider.event.OnLoginChange
import net.torberex.user.R
import net.torberex.user.api.SmsType
import net.torberex.user.api.UserApi
import net.torberex.user.bean.User
import net.torberex.user.utils.UserUtil
import net.torberex.user.widgets.VerifyButton

class BindMobileActivity : BaseActivity() {
    /**
     * The extras are read once, on first use in doBind; a missing extra gives null, which is
     * passed to regByWX unchanged.
     */
    private val unionid by lazy {
        intent.getStringExtra("unionid")
    }
    private val name by lazy {
        intent.getStringExtra("name")
    }
    private val iconurl by lazy {
        intent.getStringExtra("iconurl")
    }

    override fun getLayoutId() = R.layout.activity_bind_mobile

    override fun initView(savedInstanceState: Bundle?) {
        mMobileEt.addTextChangedListener(PhoneTextWatcher(mMobileEt))
        initBtns()
    }

    private fun initBtns() {
        // The same enable rule is attached to both fields, so the button state is rechecked
        // whichever field changes.
        mBindBtn.enable(mMobileEt) {
            isBtnEnable()
        }
        mBindBtn.enable(mVcodeEt) {
            isBtnEnable()
        }
        mBindBtn.click {
            doBind()
        }

        mVcodeBtn.enable(mMobileEt) {
            // The number is checked with spaces removed, so a formatted entry such as "138 0000
            // 0000" is tested as "13800000000".
            !mMobileEt.text.isNullOrEmpty() && RegexUtils.isMobileSimple(mMobileEt.text.toString().replace(" ", ""))
        }
        mVcodeBtn.click {
            mVcodeBtn.requestSendVerifyNumber()
        }

        mVcodeBtn.setOnVerifyBtnClick(object : VerifyButton.OnVerifyBtnClick {
            override fun onClick() {
                getVcode()
            }
        })
    }

    /**
     * Only emptiness is checked here, so the bind button can be enabled for a number the code
     * button's pattern would reject.
     */
    private fun isBtnEnable(): Boolean {
        return !mMobileEt.text.isNullOrEmpty() &&
                !mVcodeEt.text.isNullOrEmpty()
    }

    private fun doBind() {
        // Spaces are stripped the same way as in the enable check, so the number sent matches the
        // one that was validated.
        val mobile = mMobileEt.text.toString().replace(" ", "")
        val vcode = mVcodeEt.text.toString().trim()
        UserApi.regByWX(unionid, name, iconurl, mobile, vcode)
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<User>(this, loading) {
                override fun onSucc(t: User) {
                    // The user is stored before OnLoginChange is posted, so listeners that read
                    // UserUtil when the event arrives find the new user.
                    UserUtil.putUserInfo(t)
                    RxBus.getDefault().post(OnLoginChange())
                    setResult(Activity.RESULT_OK)
                    showTip("绑定成功", true)
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }
            })
    }

    private fun getVcode() {
        val mobile = mMobileEt.text.toString().replace(" ", "")
        // The code request is bound until the activity is destroyed, so its callback does not
        // run after the activity closes.
        UserApi.getVcode(mobile, SmsType.REG).bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribe(object : BaseSubscriber<String>() {
            override fun onError(e: ApiException) {
                showTip(e.message)
            }

            override fun onNext(t: String) {
                super.onNext(t)
                // The raw response is parsed into ApiResult only to show its msg, whether or not
                // the server accepted the request.
                showTip(JsonUtil.fromJson(t, ApiResult::class.java).msg)
            }
        })
    }
}
