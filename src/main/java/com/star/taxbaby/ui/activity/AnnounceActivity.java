/*
 * Shows a notice screen with a back button and an agree button; agreeing opens RegisterActivity.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;

/**
 * 注册须知：同意后进入注册。
 */
public class AnnounceActivity extends BaseActivity {
    private ImageView backImg;
    private TextView agreeTv;

    @Override
    protected int getLayout() {
        return R.layout.activity_announce;
    }

    @Override
    protected void initView() {
        backImg = bindView(R.id.announce_back);
        agreeTv = bindView(R.id.announce_agree);
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(v -> finish());
        agreeTv.setOnClickListener(v -> {
            startActivity(new Intent(this, RegisterActivity.class));
            // Finishing after starting registration removes this screen from the back stack, so
            // going back from registration skips it.
            finish();
        });
    }

    @Override
    protected void initData() {
    }
}
