/*
 * Shows a web page in an embedded WebView, using the "title" and "url" intent extras. A blank
 * title leaves the title view unchanged, and a blank url loads nothing.
 */
package com.star.taxbaby.ui.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private ImageView backView;
    private TextView titleView;

    @Override
    protected void initView() {
        webView = bindView(R.id.web_view);
        titleView = bindView(R.id.web_view_title);
        backView = bindView(R.id.web_view_back);
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        if (!StringUtil.isBlank(title)) {
            titleView.setText(title);
        }
        if (!StringUtil.isBlank(url)) {
            webView.loadUrl(url);
        }

        webView.getSettings().setJavaScriptEnabled(true);//启用js
        // Turns on the app cache and DOM storage and uses the default cache mode, so pages can
        // keep local state between loads.
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // Each link the page follows is loaded into the same WebView, and returning true marks the
        // navigation as handled here rather than by another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void initListener() {
        // The back button only finishes the activity and does not step back through the WebView
        // history.
        backView.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_web_view;
    }
}
