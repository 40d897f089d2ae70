/*
 * Runs a company registration form that collects a company name, phone number, SMS code, a
 * password entered twice and a qualification image, then submits it through UserApi. The photo
 * picker inherited from BaseTakePhotoFragment delivers the chosen image to takeSuccs, which stores
 * its path in imgPath until submit reads it. The register button is enabled only while all five
 * text fields are non-empty. The code button is enabled only for a phone number that passes a
 * simple mobile check. Both network calls are bound to the fragment lifecycle and report the
 * server message or error through showTip.
 */
package net.torberex.user.ui.fragment

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import kotlinx.android.synthetic.main.fragment_reg_company.*
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.enable
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ui.BaseTakePhotoFragment
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.PhoneTextWatcher
import net.torberex.user.R
import net.torberex.user.api.SmsType
import net.torberex.user.api.UserApi
import net.torberex.user.widgets.VerifyButton
import java.io.File

class RegByCompanyFragment : BaseTakePhotoFragment() {

    /**
     * Set only by takeSuccs; stays null until an image is picked, which doReg treats as a blocking
     * error.
     */
    private var imgPath: String? = null

    override fun getLayoutId() = R.layout.fragment_reg_company

    override fun initView() {
        mMobileEt.addTextChangedListener(PhoneTextWatcher(mMobileEt))
        initBtns()
    }

    private fun initBtns() {
        // The same predicate is attached to each of the five inputs, so an edit to any field
        // re-evaluates the whole form.
        mRegBtn.enable(mCompanyNameEt) {
            isBtnEnable()
        }
        mRegBtn.enable(mMobileEt) {
            isBtnEnable()
        }
        mRegBtn.enable(mVcodeEt) {
            isBtnEnable()
        }
        mRegBtn.enable(mPassEt) {
            isBtnEnable()
        }
        mRegBtn.enable(mPassEt2) {
            isBtnEnable()
        }
        mRegBtn.click {
            doReg()
        }

        mVcodeBtn.enable(mMobileEt) {
            // Spaces are removed before the regex check, so a formatted entry such as "138 1234
            // 5678" is tested as the 11 digits "13812345678".
            if (mMobileEt.text.isNullOrEmpty())
                false
            else
                RegexUtils.isMobileSimple(mMobileEt.text.toString().replace(" ", ""))
        }
        mVcodeBtn.click {
            // The click only asks the button to start its own request flow; the SMS is actually
            // sent by getVcode through the OnVerifyBtnClick callback below.
            mVcodeBtn.requestSendVerifyNumber()
        }
        mVcodeBtn.setOnVerifyBtnClick(object : VerifyButton.OnVerifyBtnClick {
            override fun onClick() {
                getVcode()
            }
        })

        mMaterialImg.click {
            // The soft keyboard is hidden first so it does not cover the photo source dialog.
            KeyboardUtils.hideSoftInput(requireActivity())
            showAlertView()
        }
    }

    override fun takeSuccs(images: List<String>) {
        // Only the first returned image is kept; any later picks overwrite the earlier path.
        imgPath = images[0]
        mMaterialImg.loadUrl(images[0], 2)
    }

    private fun isBtnEnable(): Boolean {
        return !mMobileEt.text.isNullOrEmpty() && !mVcodeEt.text.isNullOrEmpty() && !mPassEt.text.isNullOrEmpty() && !mPassEt2.text.isNullOrEmpty() && !mCompanyNameEt.text.isNullOrEmpty()
    }

    private fun doReg() {
        KeyboardUtils.hideSoftInput(requireActivity())
        val mobile = mMobileEt.text.toString().replace(" ", "")
        val pass = mPassEt.text.toString().trim()
        val pass2 = mPassEt2.text.toString().trim()
        val vcode = mVcodeEt.text.toString().trim()
        val companyName = mCompanyNameEt.text.toString().trim()

        when {
            // Lengths are checked after trimming, so "  abc12 " counts as 5 characters and is
            // rejected.
            pass.length < 6 || pass2.length < 6 -> {
                showTip("密码不能少于6位!")
                return
            }
            pass != pass2 -> {
                showTip("两次密码输入不一致!")
                return
            }
            // The path must be set and still point to an existing file, because a picked file can
            // be removed before submit.
            imgPath.isNullOrEmpty() || !File(imgPath!!).exists() -> {
                showTip("请选择资质图片!")
                return
            }
            else -> {
                UserApi.regByCompany(mobile, pass, pass2, vcode, companyName, imgPath ?: "")
                    .bindToLifecycle(this)
                    .subscribe(object : RxSubscriber<String>(requireContext(), getLoading(this)) {
                        override fun onSucc(t: String) {
                            // The request reports success as a raw JSON string, so the business
                            // result comes from the parsed isOk flag, and a false flag shows the
                            // server message.
                            val result = JsonUtil.fromJson(t, ApiResult::class.java)
                            if (result.isOk)
                                showTip("注册成功", true)
                            else
                                showTip(result.msg)
                        }

                        override fun onFail(e: ApiException) {
                            showTip(e.message)
                        }

                    })
            }
        }

    }

    private fun getVcode() {
        // Spaces are stripped here in the same way as in the enable check, so the number that was
        // validated is the one sent.
        val mobile = mMobileEt.text.toString().replace(" ", "")

        UserApi.getVcode(mobile, SmsType.REG)
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<String>(requireContext(), getLoading(this)) {
                override fun onSucc(t: String) {
                    val result = JsonUtil.fromJson(t, ApiResult::class.java)
                    showTip(result.msg)
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }

            })
    }
}
