/*
 * Builds a PushMessage from each incoming notification and hands it to NotificationUtil to show.
 */
package com.star.taxbaby.receiver;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.google.gson.Gson;
import com.star.taxbaby.entity.PushMessage;
import com.star.taxbaby.notification.NotificationUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收云推送的通知：标题、摘要和附加字段（type、content、userName）组成 PushMessage 后显示为系统通知。
 */
public class PushReceiver extends MessageReceiver {

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Copied so that title and summary can be added without changing the map the push library
        // passed in.
        Map<String, String> fields = new HashMap<>(extraMap);
        // Put after copying the extras, so these two overwrite any extra keys of the same names.
        fields.put("title", title);
        fields.put("tipMsg", summary);
        Gson gson = new Gson();
        // Round-trips through JSON so Gson maps keys onto PushMessage fields by name; extra keys
        // with no matching field are ignored, and a type value that is not a number makes fromJson
        // throw.
        NotificationUtil.showNotification(context, gson.fromJson(gson.toJson(fields), PushMessage.class));
    }
}
