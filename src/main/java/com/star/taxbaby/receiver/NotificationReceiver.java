/*
 * Handles a tapped notification: it recovers the PushMessage and, if the app is foreground or
 * MainActivity is in the stack, opens the chat through NotificationUtil.handleNotification;
 * otherwise it starts the launcher activity and forwards the message.
 */
package com.star.taxbaby.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.star.taxbaby.entity.PushMessage;
import com.star.taxbaby.notification.NotificationUtil;
import com.star.taxbaby.ui.activity.MainActivity;

/**
 * Receives taps on notifications posted by NotificationUtil, each carrying its PushMessage under
 * EXTRA_PUSH_MESSAGE.
 */
public class NotificationReceiver extends BroadcastReceiver {


    /**
     * Key shared by the notification's PendingIntent and the forwarded launch intent; both sides
     * must use the same value.
     */
    public static final String EXTRA_PUSH_MESSAGE = "key_1";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        PushMessage pushMessage = (PushMessage) intent.getSerializableExtra(EXTRA_PUSH_MESSAGE);

        if (pushMessage == null) {
            return;
        }

        // app 存在运行，或者主页活动已经启动
        if (AppUtils.isAppForeground(context.getPackageName()) ||
                ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
            NotificationUtil.handleNotification(context, pushMessage);
        } else {

            Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Without a launcher intent the tap is dropped and nothing opens.
            if (launchIntentForPackage != null) {
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context; RESET_TASK_IF_NEEDED returns an existing task to its root.
                launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntentForPackage.putExtra(EXTRA_PUSH_MESSAGE, pushMessage);
                context.startActivity(launchIntentForPackage);
            }
        }


    }
}
