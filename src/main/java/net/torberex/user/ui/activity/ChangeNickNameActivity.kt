/*
 * Edits the stored user's nickname. The field is prefilled from UserUtil and the entry is checked
 * locally before changUserName is sent. The activity hands the new name back only when the
 * response body reports success. It returns that name as the "name" extra with RESULT_OK and
 * leaves the stored user info unchanged.
 */
package net.torberex.user.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult

import kotlinx.android.synthetic.main.activity_change_nickname.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.user.R
import net.torberex.user.api.UserApi
import net.torberex.user.utils.UserUtil

class ChangeNickNameActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_change_nickname

    override fun initView(savedInstanceState: Bundle?) {
        mNameEt.setText(UserUtil.getUserInfo().name)
        mChangeBtn.click { change() }
    }

    private fun change() {
        val name = mNameEt.text.toString().trim()
        // After trimming, names of 2 to 15 characters pass; for example, "a" is rejected, and so
        // is any 16-character name.
        if (name.isEmpty() || name.length < 2 || name.length >= 16) {
            showTip("请检查昵称！")
            return
        }

        UserApi.changUserName(name).bindToLifecycle(this)
            .subscribe(object : RxSubscriber<String>(this, loading) {
                override fun onSucc(t: String) {
                    // Reaching onSucc only means a response arrived, so isOk on the parsed body
                    // decides whether the change took effect.
                    val res = JsonUtil.fromJson(t, ApiResult::class.java)
                    if (res.isOk) {
                        val intent = Intent().apply {
                            // The trimmed name that passed validation is returned, not the raw
                            // field text.
                            putExtra("name", name)
                        }
                        setResult(Activity.RESULT_OK, intent)
                        showTip(res.msg, true)
                    } else {
                        showTip(res.msg)
                    }
                }

                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }
            })
    }
}
