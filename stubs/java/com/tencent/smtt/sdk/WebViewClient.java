// Stand-in for the Tencent X5 WebViewClient (not served here): called by the platform client
// that WebView installs.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
