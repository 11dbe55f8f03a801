/*
 * Base for activities. onCreate locks the screen to portrait and keeps the saved-state bundle.
 * When the subclass gives a non-zero layout, it sets that layout and then calls initView,
 * initListener and initData in that order. onStart and onResume both register the activity with
 * XMPPConnectionManager as the current one before calling the superclass.
 */
package com.star.taxbaby.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.star.taxbaby.xmpp.XMPPConnectionManager;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int layout = getLayout();
        // A zero layout skips setContentView and all three init hooks, so a subclass returning 0
        // must build its own views.
        if (layout != 0) {
            setContentView(layout);
            initView();
            initListener();
            initData();
        }
    }

    public Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected <T extends View> T bindView(int id) {
        return findViewById(id);
    }

    @Override
    protected void onStart() {
        XMPPConnectionManager.currentActivity(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        XMPPConnectionManager.currentActivity(this);
        super.onResume();
    }
}
