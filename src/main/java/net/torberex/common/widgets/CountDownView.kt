/*
 * A TextView countdown driven by a main-thread Handler. start records an absolute end time on the
 * elapsed-realtime clock and posts the tick runnable. Each tick redraws the remaining time and
 * reposts itself a second later until the time runs out, then clears and fires the listener.
 * Because the end time is absolute, late ticks or a detach do not shift it, and reattaching runs a
 * tick at once while a listener is still pending.
 */
package net.torberex.common.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.TextView

/**
 * Shows the time left as hh:mm:ss, ticking every second, and calls the listener once at zero.
 */
class CountDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        TextView(context, attrs) {

    interface onCountDownFinishListener {
        fun onFinish()
    }

    private val timer = Handler(Looper.getMainLooper())
    private var endAt = 0L
    private var listener: onCountDownFinishListener? = null

    private val tick = object : Runnable {
        override fun run() {
            // The remaining time is recomputed from the clock on every tick, so late ticks do not
            // add up to drift.
            val left = endAt - SystemClock.elapsedRealtime()
            text = format(left)
            if (left > 0) {
                timer.postDelayed(this, 1000)
            } else {
                // The listener is cleared before it runs, so it fires only once, and a start()
                // called from inside onFinish keeps its new listener.
                val l = listener
                listener = null
                l?.onFinish()
            }
        }
    }

    /**
     * Stops any running countdown without calling its listener.
     */
    fun reset() {
        timer.removeCallbacks(tick)
        listener = null
        text = format(0)
    }

    /**
     * A zero or negative millis still calls the listener, on the next message loop.
     */
    fun start(millis: Long, finishListener: onCountDownFinishListener) {
        timer.removeCallbacks(tick)
        endAt = SystemClock.elapsedRealtime() + millis
        listener = finishListener
        text = format(millis)
        // The first tick waits the lesser of millis and one second: 400 ms waits 400 ms, 1500 ms
        // waits 1000 ms. Zero or less posts at once.
        timer.postDelayed(tick, if (millis > 0) Math.min(millis, 1000L) else 0L)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A pending listener means the countdown has not fired yet. The tick recomputes from
        // endAt, so it fires straight away if the time ran out while the view was detached.
        if (listener != null) {
            timer.removeCallbacks(tick)
            timer.post(tick)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the ticks stop; endAt and the listener stay, so onAttachedToWindow can resume.
        timer.removeCallbacks(tick)
    }

    private fun format(millis: Long): String {
        // Negative times show as 00:00:00. For example, 3,725,000 ms is 3725 s, which shows as
        // 01:02:05. Hours are not capped at 24.
        val s = Math.max(millis, 0L) / 1000
        return String.format("%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
    }
}
