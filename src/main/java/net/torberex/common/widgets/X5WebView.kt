/*
 * Tencent X5 WebView with JavaScript turned on whichever constructor is used.
 */
package net.torberex.common.widgets

import android.content.Context
import android.util.AttributeSet

import com.tencent.smtt.sdk.WebView

/**
 * X5 web view with JavaScript on.
 */
class X5WebView : WebView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * With no primary constructor, this init block runs within each secondary constructor after
     * its super call.
     */
    init {
        settings.setJavaScriptEnabled(true)
    }
}
