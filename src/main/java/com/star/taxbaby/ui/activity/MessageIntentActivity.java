package com.star.taxbaby.ui.activity;

import android.content.Intent;

import com.star.taxbaby.base.BaseActivity;

public class MessageIntentActivity extends BaseActivity {
    @Override
    protected int getLayout() {
        return 0;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void initListener() {

    }
}
