/*
 * A TextView used as an SMS-code button whose real enabled state combines the caller's wish with a
 * countdown flag. setEnabled only records the wish, and applyEnabled pushes "wanted and not
 * counting" to the view. requestSendVerifyNumber fires the listener, sets the flag and starts a 60
 * s CountDownTimer; the timer shows the seconds left and clears the flag when it finishes.
 */
package net.torberex.user.widgets

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

/**
 * SMS code button: requestSendVerifyNumber asks the listener to send the code, then the button
 * stays disabled for a 60 s countdown; enable requests made meanwhile apply when it ends.
 */
class VerifyButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        TextView(context, attrs) {

    interface OnVerifyBtnClick {
        fun onClick()
    }

    private var onVerifyBtnClick: OnVerifyBtnClick? = null
    private var counting = false
    private var wantEnabled = true

    private val timer = object : CountDownTimer(60_000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // The seconds round up, so 59,400 ms left shows "60s" rather than "59s", and the last
            // second shows "1s".
            text = "${(millisUntilFinished + 999) / 1000}s"
        }

        override fun onFinish() {
            counting = false
            text = "重新获取"
            applyEnabled()
        }
    }

    init {
        // Text set in the layout is kept; only an empty text gets the default label.
        if (text.isNullOrEmpty()) text = "获取验证码"
    }

    fun setOnVerifyBtnClick(l: OnVerifyBtnClick) {
        onVerifyBtnClick = l
    }

    fun requestSendVerifyNumber() {
        // Calls during the countdown return early, so the listener is not fired a second time.
        if (counting) return
        onVerifyBtnClick?.onClick()
        counting = true
        applyEnabled()
        text = "60s"
        timer.start()
    }

    override fun setEnabled(enabled: Boolean) {
        wantEnabled = enabled
        applyEnabled()
    }

    private fun applyEnabled() {
        // Calls super directly, because the override above would overwrite wantEnabled.
        super.setEnabled(wantEnabled && !counting)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.cancel()
        // A cancelled CountDownTimer does not call onFinish, so it is called by hand to clear the
        // flag and restore the text and enabled state for a button that is attached again.
        if (counting) timer.onFinish()
    }
}
