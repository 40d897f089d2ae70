package net.torberex.common.api

import android.app.Application
import android.content.Context
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.subsciber.BaseSubscriber
import net.torberex.common.AppConst
import net.torberex.common.curCity
import net.torberex.common.userId

/**
 * Sets up EasyHttp: the base URL (AppConst.BASE_URL, or the JVM system property
 * "saltmall.baseUrl" when set) and the common params user_id and city_id, read from SP when each
 * request is sent (this runs before Utils.init, and both values change at login and city switch).
 */
fun initApi(app: Application) {
    EasyHttp.init(app)
    EasyHttp.getInstance()
        .setBaseUrl(System.getProperty("saltmall.baseUrl") ?: AppConst.BASE_URL)
        .setParamsInterceptor { params ->
            params.getOrPut("user_id") { "$userId" }
            // Like user_id, getOrPut keeps a city_id the caller set on the request itself; only
            // missing keys are filled.
            params.getOrPut("city_id") { "$curCity" }
        }
}

/**
 * Shows [loading] on start when show && fullScreen, hands the result to onSucc or the error to
 * onFail, then dismisses the dialog and calls onFinish (a request cut off unanswered only
 * dismisses the dialog).
 */
abstract class RxSubscriber<T : Any>(
    context: Context,
    loading: QMUITipDialog? = null,
    show: Boolean = true,
    fullScreen: Boolean = true
) : BaseSubscriber<T>(context) {
    // Private names that don't shadow what subclasses' bodies reach outside (loading, finish()).
    private val rxLoading = loading
    /**
     * show and fullScreen are combined once, here, so a single flag decides whether onStart shows
     * the dialog.
     */
    private val rxShowLoading = show && fullScreen

    abstract fun onSucc(t: T)

    abstract fun onFail(e: ApiException)

    open fun onFinish() {}

    override fun onStart() {
        super.onStart()
        rxLoading?.let { if (rxShowLoading && !it.isShowing) it.show() }
    }

    /**
     * Set by the first onNext. onComplete calls onFinish only when it is true.
     */
    private var rxAnswered = false

    override fun onNext(t: T) {
        rxAnswered = true
        onSucc(t)
    }

    /**
     * onFail runs before the dialog is dismissed and onFinish is called, so a failed request still
     * ends both.
     */
    override fun onError(e: ApiException) {
        onFail(e)
        rxEnd()
    }

    override fun onComplete() {
        // bindToLifecycle completes a request that it cuts off unanswered: its views may be gone.
        rxEnd(rxAnswered)
    }

    /**
     * The dialog is dismissed even when finish is false, so a request cut off unanswered never
     * leaves it on screen.
     */
    private fun rxEnd(finish: Boolean = true) {
        rxLoading?.let { if (it.isShowing) it.dismiss() }
        if (finish) onFinish()
    }
}
