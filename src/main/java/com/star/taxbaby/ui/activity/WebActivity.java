package com.star.taxbaby.ui.activity;

/**
 * The tiles' web page screen: the same screen as WebViewActivity, opened with the extras "TITLE" and "URL".
 */
public class WebActivity extends WebViewActivity {

    @Override
    protected void initData() {
        getIntent().putExtra("title", getIntent().getStringExtra("TITLE"));
        getIntent().putExtra("url", getIntent().getStringExtra("URL"));
        super.initData();
    }
}
