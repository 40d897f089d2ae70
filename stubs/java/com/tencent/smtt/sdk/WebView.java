// Plain stand-in for Tencent X5's WebView (stubs/, not rebuilt for real): without the X5 core it wraps the system android.webkit.WebView and forwards the calls the app makes.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public class WebView extends android.widget.FrameLayout {
    private final android.webkit.WebView web;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only shouldOverrideUrlLoading reaches the client; X5 also passes on page and error
     * callbacks.
     */
    public void setWebViewClient(final WebViewClient client) {
        web.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }
        });
    }

    public WebSettings getSettings() {
        return web.getSettings();
    }

    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    public View getView() {
        return web;
    }

    /** Null: the X5 core is not present. */
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    public void destroy() {
        web.destroy();
    }
}
