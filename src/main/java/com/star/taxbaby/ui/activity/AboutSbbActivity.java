/*
 * Shows a title and a content line taken from the launching intent above a WebView that loads a
 * bundled HTML page, and closes when the back image is tapped.
 */
package com.star.taxbaby.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;

public class AboutSbbActivity extends BaseActivity {
    private ImageView backImg;
    private TextView titleTv;
    private TextView contentTv;
    private WebView webView;
    private String nameStr;

    @Override
    protected void initView() {
        backImg = bindView(R.id.xieyi_back);
        webView = bindView(R.id.xieyi_webview);
        titleTv = bindView(R.id.xieyi_tittle_name);
        contentTv = bindView(R.id.xieyi_name);
    }

    @Override
    protected void initData() {
        titleTv.setText(getIntent().getStringExtra("name"));
        contentTv.setText(getIntent().getStringExtra("content"));
        webView.loadUrl("file:///android_asset/xieyi.html");
    }

    @Override
    protected void initListener() {
        // Finishing pops this screen and returns to whichever activity launched it.
        backImg.setOnClickListener((View v) -> AboutSbbActivity.this.finish());
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_xieyi;
    }

}
