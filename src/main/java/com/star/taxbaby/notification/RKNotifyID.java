package com.star.taxbaby.notification;

/**
 * 消息通知ID
 *
 */
public class RKNotifyID {
    /**
     * Negative, so it stays apart from the ids NotificationUtil counts up from 1.
     */
    public static final int DOWNLOAD_NEW_VERSION_NOTIFY_ID = -100001;
}
