/*
 * Top-level FragmentActivity helpers. One shows a centred custom toast and can close the activity
 * a second later. The other reads a JSON ApiResult, shows its message and runs a callback only
 * when the result is ok.
 */
@file:JvmName("BaseActivityKt")

package net.torberex.common.ui

import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.zhouyou.http.model.ApiResult

import net.torberex.common.R
import net.torberex.common.utils.JsonUtil

var tipDialog:QMUITipDialog? = null
//如果是fragment则需要先用local取activity再用这个方法
fun FragmentActivity.showTip(tips:String?, finish:Boolean = false)
{
    // The custom toast view is shown centred through a ToastUtils maker of its own.
    val view = layoutInflater.inflate(R.layout.layout_toast, null)
    (view as TextView).text = tips
    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(view)
    if (finish) {
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one.
        Handler().postDelayed({ this.finish() }, 1000)
    }
}
//提示结果，成功时执行回调
fun FragmentActivity.parseResult(t:String, method:() -> Unit)
{
    val result = JsonUtil.fromJson(t, ApiResult::class.java)
    // The message is shown whether or not the result is ok.
    showTip(result.msg)
    if (result.isOk) {
        method()
    }
}
