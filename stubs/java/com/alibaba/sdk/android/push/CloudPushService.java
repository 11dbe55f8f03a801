// Stand-in for Alibaba push (not served here): an in-process push channel. register gives the
// device an id (kept in its own preferences), bindAccount/unbindAccount record the account, and
// pushNotification plays the push cloud: it broadcasts a notification to the app's MessageReceiver.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CloudPushService {
    private static final String PREFS = "cloud_push_stand_in";
    private Context context;
    private volatile String deviceId;
    private volatile String account;

    /** Never throws; the device id is made once and kept. */
    public void register(Context context, CommonCallback callback) {
        if (context == null) {
            callback.onFailed("ILLEGAL_CONTEXT", "context is null");
            return;
        }
        this.context = context.getApplicationContext();
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        deviceId = id;
        callback.onSuccess(id);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("NOT_REGISTERED", "device is not registered");
        } else if (account == null || account.trim().isEmpty()) {
            callback.onFailed("ILLEGAL_ACCOUNT", "account is empty");
        } else {
            this.account = account;
            callback.onSuccess(account);
        }
    }

    public void unbindAccount(CommonCallback callback) {
        account = null;
        callback.onSuccess("");
    }

    /** The account bound now, or null. */
    public String getAccount() {
        return account;
    }

    /**
     * Sends a notification push. With a non-null targetAccount it reaches this device only while
     * that account is bound; with null it targets the device. Returns whether it was delivered:
     * broadcast (action MessageReceiver.ACTION_NOTIFICATION, limited to the app's package) to the
     * app's MessageReceiver subclass, whose onNotification runs on the main thread.
     */
    public boolean pushNotification(String targetAccount, String title, String summary, Map<String, String> extraMap) {
        if (context == null || deviceId == null || (targetAccount != null && !targetAccount.equals(account))) {
            return false;
        }
        Intent intent = new Intent(MessageReceiver.ACTION_NOTIFICATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(MessageReceiver.EXTRA_SUMMARY, summary);
        intent.putExtra(MessageReceiver.EXTRA_MAP, extraMap == null ? new HashMap<String, String>() : new HashMap<>(extraMap));
        context.sendBroadcast(intent);
        return true;
    }
}
