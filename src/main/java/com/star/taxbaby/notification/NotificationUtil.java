/*
 * Posts push messages as system notifications and turns a tapped one into an open chat.
 * showNotification builds a notification whose tap broadcasts the PushMessage to
 * NotificationReceiver, which may hand it back to handleNotification; that method builds a
 * SessionInfo and dispatches a start_chat request through UIKitRequestDispatcher. The static id
 * counter is shared by each post's PendingIntent request code and notification id.
 */
package com.star.taxbaby.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.star.taxbaby.R;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.db.Session;
import com.star.taxbaby.db.SessionDao;
import com.star.taxbaby.entity.PushMessage;
import com.star.taxbaby.receiver.NotificationReceiver;

import uikit.business.chat.c2c.model.C2CChatInfo;
import uikit.business.chat.c2c.model.C2CChatManager;
import uikit.business.session.model.SessionInfo;
import uikit.operation.message.UIKitRequest;
import uikit.operation.message.UIKitRequestDispatcher;

public class NotificationUtil {

    /**
     * Starts at 1 and grows by one per posted notification, so posts do not replace one another;
     * being static it resets when the process restarts.
     */
    private static int id = 1;

    public static void handleNotification(Context context, PushMessage message) {

        if (context == null || message == null) {
            return;
        }

        // Type 0 opens a group chat keyed by the message title, type 1 a one-to-one chat with the
        // peer carried in the content; other types do nothing.
        switch (message.getType()) {
            case 0:
            {

                SessionInfo sessionInfo = new SessionInfo();
                sessionInfo.setGroup(true);
                sessionInfo.setPeer(message.getTitle());
                // 群名取会话列表里存的名称，没有时用群号
                sessionInfo.setTitle(message.getTitle());
                // Scans the current user's stored groupchat sessions; each whose target equals the
                // title overwrites the name, so with duplicates the last match wins.
                for (Session session : new SessionDao(context).queryAllSessions(SessionStorage.storage().getUserId(), "groupchat"))
                    if (message.getTitle().equals(session.getTo())) sessionInfo.setTitle(session.getNickName());
                sessionInfo.setLastMessage(null);
                UIKitRequest request = new UIKitRequest();
                request.setModel("model_session");
                request.setAction("start_chat");
                request.setRequest(sessionInfo);
                UIKitRequestDispatcher.getInstance().dispatchRequest(request);
            }
            break;
            case 1:
            {

                C2CChatInfo chatInfo = new C2CChatInfo();
                chatInfo.setPeer(message.getContent());
                chatInfo.setChatName(message.getUserName());
                // The chat info is added to C2CChatManager first, then its peer and name are
                // copied into the dispatched SessionInfo; group stays unset here, unlike type 0.
                C2CChatManager.getInstance().addChatInfo(chatInfo);

                SessionInfo sessionInfo = new SessionInfo();
                sessionInfo.setPeer(chatInfo.getPeer());
                sessionInfo.setTitle(chatInfo.getChatName());

                UIKitRequest request = new UIKitRequest();
                request.setModel("model_session");
                request.setAction("start_chat");
                request.setRequest(sessionInfo);
                UIKitRequestDispatcher.getInstance().dispatchRequest(request);
            }
            break;

        }
    }


    public static void showNotification(Context context, PushMessage message) {

        if (context == null || message == null) {
            return;
        }

        if(TextUtils.isEmpty(message.getTitle())
                || TextUtils.isEmpty(message.getTipMsg())) {
            // 缺失标题，或者内容，直接返回。
            return;
        }

        try {

            NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (mManager == null) return;

            NotificationCompat.Builder mBuilder;

            // From Android 8.0 a notification needs a channel; its id is the message type as text,
            // so type 1 uses channel "1", and creating an existing channel again does not
            // duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        String.valueOf(message.getType()),
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH);
                mManager.createNotificationChannel(notificationChannel);
                mBuilder = new NotificationCompat.Builder(context, String.valueOf(message.getType()));
            } else {
                mBuilder = new NotificationCompat.Builder(context);
            }

            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setColor(context.getResources().getColor(R.color.white));
            mBuilder.setSmallIcon(R.drawable.ic_push);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_sbb));
            mBuilder.setContentTitle(message.getTitle());
            mBuilder.setContentText(message.getTipMsg());

            // The tap goes as a broadcast carrying the whole PushMessage, which
            // NotificationReceiver reads back with getSerializableExtra.
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.putExtra(NotificationReceiver.EXTRA_PUSH_MESSAGE, message);
            // 每条通知使用各自的请求码，避免点击时拿到其他通知的消息
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            // id is read before it is incremented, so request code and notification id match per
            // post, both 1 on the first call.
            mManager.notify(id++, mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
