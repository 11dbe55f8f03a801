// Stand-in for Alibaba push (not served here): result of register/bind/unbind.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
