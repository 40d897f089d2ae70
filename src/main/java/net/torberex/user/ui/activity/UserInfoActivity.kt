/*
 * Shows the stored user's profile and lets the user replace the avatar and, for one user type,
 * edit the nickname. initView fills the views from the lazily read UserInfo. Tapping the avatar
 * goes through the base class's photo flow, which ends in takeSuccs; that method uploads the image
 * and reloads the avatar only on success. Nickname edits run in ChangeNickNameActivity and come
 * back through onActivityResult under request code 999.
 */
package net.torberex.user.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.LogUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult

import kotlinx.android.synthetic.main.activity_user_info.*

import net.torberex.common.AppConst
import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseTakePhotoActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.user.R
import net.torberex.user.api.UserApi
import net.torberex.user.bean.UserInfo
import net.torberex.user.utils.UserUtil

class UserInfoActivity : BaseTakePhotoActivity() {
    /**
     * Read once on first access, so later changes made elsewhere are not reflected while this
     * screen lives.
     */
    private val userInfo: UserInfo by lazy { UserUtil.getUserInfo() }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        mAvater.loadUrl(userInfo.avater, 3)
        mAvater.click {
            showAlertView(1, true)
        }

        mMoblie.text = userInfo.mobile
        mNickName.text = userInfo.name
        // USER_TYPE_MAN gets the nickname label and the editor; USER_TYPE_COMPANY gets the
        // business-name label and the mZzRoot section showing zzImg; other types keep the layout
        // defaults.
        when (userInfo.type) {
            AppConst.USER_TYPE_MAN -> {
                mNameLabel.text = "我的昵称"
                mNickName.click {
                    startActivityForResult(Intent(this, ChangeNickNameActivity::class.java), 999)
                }
            }
            AppConst.USER_TYPE_COMPANY -> {
                mNameLabel.text = "商家名称"
                mZzRoot.setVisible(true)
                mZzImg.loadUrl(userInfo.zzImg)
            }

           else -> {}
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed: 999 matches the request started in initView, and a cancelled
        // edit returns without RESULT_OK, so the old name stays.
        if (resultCode == Activity.RESULT_OK && requestCode == 999) {
            mNickName.text = data?.getStringExtra("name")
        }
    }

    override fun takeSuccs(images: List<String>) {
        // Only the first path is used; an empty list would throw here.
        LogUtils.d(images[0])
        UserApi.changeAvater(images[0])
            .bindToLifecycle(this)
            .subscribe(object : RxSubscriber<String>(this, getLoading(this)) {
                override fun onSucc(t: String) {
                    // The response string is parsed as ApiResult, and its msg is shown whether or
                    // not isOk holds.
                    val result = JsonUtil.fromJson(t, ApiResult::class.java)
                    if (result.isOk) {
                        mAvater.loadUrl(images[0], 3)
                    }
                    showTip(result.msg)
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }

            })
    }

}
