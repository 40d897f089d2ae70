// Plain stand-in for Tencent X5's WebViewClient (stubs/, not rebuilt for real): the URL-loading hook the app overrides.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
