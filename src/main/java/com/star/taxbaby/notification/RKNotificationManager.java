/*
 * Lazily created process-wide holder of the system NotificationManager, used to clear every
 * notification the app has posted.
 */
package com.star.taxbaby.notification;

import android.app.NotificationManager;
import android.content.Context;

public class RKNotificationManager {
    private static RKNotificationManager rkNotificationManager;
    private NotificationManager notificationManager;
    private RKNotificationManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static RKNotificationManager getInstance(Context context){
        if (rkNotificationManager == null){
            rkNotificationManager = new RKNotificationManager(context);
        }

        return rkNotificationManager;
    }

    public void cancelAll(){
        notificationManager.cancelAll();
    }
}
