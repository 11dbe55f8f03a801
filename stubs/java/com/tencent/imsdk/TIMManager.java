// Stand-in for the Tencent IM SDK (not served here): an in-process IM cloud. It keeps the login
// user, each user's conversations with their messages (TIMConversation) and the message listeners.
// As with the SDK, callbacks and events reach the app on the main thread. TIMPeer plays the other
// side of a chat (its messages, read receipts, revokes, a login elsewhere).
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

    /** Cloud events for the login user (the UI kit's receipt, revoke and force-offline hooks). */
    public interface EventListener {
        void onForceOffline();

        void onRecvReceipt(List<TIMMessageReceipt> receipts);

        void onMessageRevoked(TIMMessageLocator locator);
    }

    private static final TIMManager instance = new TIMManager();

    volatile String loginUser = "";
    private final Map<String, TIMConversation> conversations = new HashMap<>();
    final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    volatile EventListener eventListener;

    public static TIMManager getInstance() {
        return instance;
    }

    /** Any signature is accepted; only an empty identifier is refused. */
    public void login(String identifier, String userSig, final TIMCallBack cb) {
        if (TextUtils.isEmpty(identifier)) {
            post(() -> cb.onError(6017, "identifier is empty"));
            return;
        }
        loginUser = identifier;
        post(cb::onSuccess);
    }

    public void logout(final TIMCallBack cb) {
        loginUser = "";
        post(cb::onSuccess);
    }

    /** "" while nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /** The login user's conversation with peer; the same object for the same user, type and peer. */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = loginUser + "/" + type + "/" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(loginUser, type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    synchronized void clear() {
        conversations.clear();
        loginUser = "";
    }

    /** Runs r on the main thread, later, as the SDK delivers its callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
