/*
 * Shows the page named by the intent's "url" extra in a WebView. The WebView has JavaScript, zoom,
 * DOM storage and geolocation turned on and scales the page to the screen width. Every link the
 * page follows is loaded back into the same view by the client.
 */
package net.torberex.user.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.android.synthetic.main.activity_tixian_rule.*

import net.torberex.common.ui.BaseActivity
import net.torberex.user.R

class TixianRuleActivity : BaseActivity() {

    private val client = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // Returning true after loading the link here keeps the navigation inside this WebView
            // rather than handing it to another app.
            view.loadUrl(url)
            return true
        }
    }

    override fun getLayoutId() = R.layout.activity_tixian_rule

    @SuppressLint("SetJavaScriptEnabled", "WrongConstant")
    override fun initView(savedInstanceState: Bundle?) {
        val webSettings = mWebview.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true //设置可以访问文件
        webSettings.setSupportZoom(true) //支持缩放
        webSettings.builtInZoomControls = true //设置内置的缩放控件
        webSettings.useWideViewPort = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.loadWithOverviewMode = true //自适应屏幕
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(true)
        // Every load is fetched from the network and never served from the HTTP cache, even though
        // the app cache is switched on above.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebview.webViewClient = client
        mWebview.loadUrl(intent.getStringExtra("url"))
    }

}
