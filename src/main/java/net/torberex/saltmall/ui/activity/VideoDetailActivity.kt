/*
 * Shows a web page, presumably a video, in an X5 web view. The header title and the page URL both
 * come from the launching intent's "title" and "url" extras. Links that are not http or https are
 * passed to the system rather than loaded in the page. When the X5 extension is available, its
 * video parameters are set before the URL is loaded. On destroy the same view, found again by id,
 * is taken out of its parent and then destroyed.
 */
package net.torberex.saltmall.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import net.torberex.common.ui.BaseActivity
import net.torberex.common.widgets.HeaderBar
import net.torberex.common.widgets.X5WebView
import net.torberex.saltmall.R

class VideoDetailActivity : BaseActivity() {


    override fun initView(savedInstanceState: Bundle?) {

        findViewById<HeaderBar>(R.id.headerBar).setTitle(intent.getStringExtra("title"))

        // The flag and the mask are the same value, so only hardware acceleration is switched on
        // and the window's other flags are kept.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        findViewById<X5WebView>(R.id.mWebView).setWebViewClient(object : WebViewClient() {

            // Non-http(s) links are handed to the system instead of the web view
            override fun shouldOverrideUrlLoading(webview: WebView, url: String): Boolean {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)

                    } catch (e: Exception) {
                    }
                    // True is returned even when the intent fails, so the web view never tries to
                    // load a non-web scheme.
                    return true
                }
                return false
            }
        })

        // The extension is nullable, and when it is null the video parameters are simply not set.
        findViewById<X5WebView>(R.id.mWebView).x5WebViewExtension?.let {
            val bundle = Bundle()
            bundle.putBoolean("standardFullScreen", false)// false表示X5全屏
            bundle.putBoolean("supportLiteWnd", false)// false：关闭小窗
            it.invokeMiscMethod("setVideoParams", bundle)
        }

        findViewById<X5WebView>(R.id.mWebView).loadUrl(intent.getStringExtra("url"))

        window.setFormat(PixelFormat.TRANSLUCENT)

        findViewById<X5WebView>(R.id.mWebView).view.overScrollMode = View.OVER_SCROLL_ALWAYS

    }

    override fun onDestroy() {
        val webView = findViewById<X5WebView>(R.id.mWebView)
        // A web view that has no parent is neither removed nor destroyed here.
        if (webView.parent != null) {
            val parent = webView.getParent() as ViewGroup
            parent.removeView(webView)
            webView.destroy()
        }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        try {
            super.onConfigurationChanged(newConfig)
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            } else resources.getConfiguration().orientation
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getLayoutId() = R.layout.activity_video_detail
}
