/*
 * Base for the app's activities, built around a fixed order of steps in onCreate. The theme hook
 * runs before super.onCreate. Then come the density setting, a pre-layout hook and an optional
 * setContentView. The activity is then registered with AppManager, and subclasses get initView
 * last. onDestroy reverses the registration. Every touch-down outside a focused EditText hides the
 * soft keyboard, and resume and pause are reported to MobclickAgent for page statistics.
 */
package net.torberex.common.ui

import android.content.Context
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.umeng.analytics.MobclickAgent

import net.torberex.common.AppManager
import net.torberex.common.ext.setCustomDensity

abstract class BaseActivity : RxAppCompatActivity() {
    /**
     * Holds the activity itself, assigned in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * Returning 0 skips setContentView, leaving the subclass to build its own view.
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * Called before super.onCreate, so a setTheme call placed here applies before the window is
     * created.
     */
    open fun initTheme() {

    }

    open fun initBeforeSetView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initTheme()
        super.onCreate(savedInstanceState)
        this.mContext = this
        // Runs before setContentView, so the layout is inflated only after the density call.
        setCustomDensity(this, 375)
        initBeforeSetView()
        val layoutId = getLayoutId()
        if (layoutId != 0) {
            setContentView(layoutId)
        }
        // Paired with the finishActivity call in onDestroy.
        AppManager.instance.addActivity(this)
        initView(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.instance.finishActivity(this)
        LogUtils.d("onDestroy====" + javaClass.simpleName)
    }

    override fun finish() {
        // tipDialog is the top-level holder in BaseActivityKt; it is dismissed before closing so
        // it does not outlive the activity.
        tipDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        super.finish()
    }

    override fun onResume() {
        super.onResume()
        //友盟页面统计
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        //友盟页面统计
        MobclickAgent.onPause(this)
    }

    /**
     * Only ACTION_DOWN is checked, so the keyboard hides at most once per gesture, and the event
     * is always passed on, so the tapped view still gets it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (ev.action == MotionEvent.ACTION_DOWN && isShouldHideKeyboard(currentFocus, ev))
                KeyboardUtils.hideSoftInput(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    //点击位置在输入框之外时返回true
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // Returns false when nothing has focus or the focus is not an EditText. Bounds are strict,
        // so a touch exactly on an edge counts as outside. Example: field at window position
        // (100,200), size 300x50: a touch at (250,220) is inside and returns false; a touch at
        // (250,260) is below it and returns true.
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取视图在窗口中的位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val right = left + v.width
            val bottom = top + v.height
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * First child of the android.R.id.content frame, which holds the view set by setContentView.
     */
    val mRootView: View
        get() = (findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)
}
