/*
 * WebView that supplies a basic input connection and reports released keys to an optional
 * listener.
 */
package com.star.taxbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class MyWebView extends WebView {
    public MyWebView(Context context) {
        super(context);

    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private OnEnterPressListener listener;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // fullEditor set to true makes the base connection treat this view as a full text editor.
        return new BaseInputConnection(this, true);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The WebView's own handling runs first and its result is returned unchanged, so the
        // listener only observes.
        boolean ret = super.dispatchKeyEvent(event);
        // Fires for every key release, not only Enter; the listener gets the raw key code to
        // filter.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) {
                listener.onEnter(event.getKeyCode());

            }

        }

        return ret;

    }

    public interface OnEnterPressListener {
        void onEnter(int key);

    }

    public void setOnEnterPressListener(OnEnterPressListener listener) {
        this.listener = listener;

    }

}
