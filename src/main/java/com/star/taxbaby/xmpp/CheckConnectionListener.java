/*
 * Smack connection listener that logs lifecycle events and dismisses the loading indicator once
 * connected. A fresh, non-resumed authentication while multi-user chat rooms are still recorded as
 * joined is treated as a finished reconnection. That calls reconnectionSuccessful, which runs the
 * consumer registered through onReconnect.
 */
package com.star.taxbaby.xmpp;

import android.util.Log;

import com.star.taxbaby.util.Consumer;
import com.star.taxbaby.util.LoadingUtil;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class CheckConnectionListener implements ConnectionListener {

    /**
     * Holds a single consumer that stays null until onReconnect is called. A later call replaces
     * the earlier one.
     */
    private Consumer<CheckConnectionListener> reconnectListener;

    public  void connected(final XMPPConnection xmppConnection) {
        LoadingUtil.dismiss();
        Log.e("==【XMPP连接】：", "连接成功");
    }

    public  void authenticated(final XMPPConnection xmppConnection,final boolean resumed) {
        Log.e("==【XMPP认证】：", "认证成功");
        // Smack 4.2 重连后不再调用 reconnectionSuccessful：连接重新登录时还记着加入过的房间，就是断线重连成功
        if (!resumed && !MultiUserChatManager.getInstanceFor(xmppConnection).getJoinedRooms().isEmpty()) {
            reconnectionSuccessful();
        }
    }

    public  void connectionClosed() {
        Log.e("==【XMPP关闭】：", "连接关闭");
    }

    public  void connectionClosedOnError(final Exception ex) {
        Log.e("==【XMPP错误关闭】：", "连接由于错误而关闭" + ex.getMessage());
    }

    public  void reconnectingIn(final int time) {
        Log.e("==【XMPP重连】：", "尝试重新连接" + time);
    }

    public  void reconnectionFailed(final Exception ex) {
        Log.e("==【XMPP重连】：", "重连失败！" + ex.getMessage());
    }

    public  void reconnectionSuccessful() {
        Log.e("==【XMPP重连】：", "重连成功！");
        // With no consumer registered, a reconnection is only logged.
        if (reconnectListener != null) {
            reconnectListener.apply(this);
        }
    }

    public CheckConnectionListener() {
        super();
    }

    public void onReconnect(Consumer<CheckConnectionListener> consumer) {
        reconnectListener = consumer;
    }
}
