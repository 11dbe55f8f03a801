package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.star.taxbaby.base.BaseActivity;

public class MessageIntentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a layout BaseActivity runs no hooks, so the hand-on to the main screen runs here.
        initData();
    }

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
