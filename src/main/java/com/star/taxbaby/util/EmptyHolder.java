/*
 * Holds one shared push-SDK CommonCallback whose success and failure handlers both do nothing.
 */
package com.star.taxbaby.util;

import com.alibaba.sdk.android.push.CommonCallback;

/**
 * Shared do-nothing callbacks.
 */
public class EmptyHolder {

    public static final CommonCallback COMMON_CALLBACK = new CommonCallback() {
        @Override
        public void onSuccess(String response) {
        }

        @Override
        public void onFailed(String errorCode, String errorMessage) {
        }
    };
}
