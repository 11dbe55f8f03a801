// Stand-in for the Tencent IM cloud (not served here): plays the other side of the login user's
// 1:1 chats, for tests and manual runs. Every event reaches the app on the main thread, as the
// SDK's would.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;

import java.util.Collections;
import java.util.List;

public class TIMPeer {

    /** Forgets every conversation, message and profile, makes profiles reachable again, and logs the user out. */
    public static void reset() {
        TIMManager.getInstance().clear();
        TIMFriendshipManager.getInstance().profiles.clear();
        TIMFriendshipManager.getInstance().unreachable = false;
    }

    /** Profile lookups fail (as without network) until called again with false. */
    public static void profilesUnreachable(boolean unreachable) {
        TIMFriendshipManager.getInstance().unreachable = unreachable;
    }

    public static void setProfile(String identifier, String nickName, String faceUrl) {
        TIMFriendshipManager.getInstance().profiles.put(identifier, new TIMUserProfile(identifier, nickName, faceUrl));
    }

    /** peer sends text (secret: a burn-after-reading message) to the login user. */
    public static TIMMessage send(String peer, String text, boolean secret) {
        TIMMessage msg = new TIMMessage();
        msg.setText(text);
        msg.setSecret(secret);
        conversation(peer).receive(msg);
        final List<TIMMessage> msgs = Collections.singletonList(msg);
        TIMManager.post(() -> {
            for (TIMMessageListener listener : TIMManager.getInstance().listeners) {
                if (listener.onNewMessages(msgs)) {
                    break;
                }
            }
        });
        return msg;
    }

    /** The messages the login user has sent to peer, oldest first (revoked ones included). */
    public static List<TIMMessage> received(String peer) {
        return conversation(peer).sentBySelf();
    }

    /** peer reads everything the login user sent: a read receipt reaches the app. */
    public static void read(String peer) {
        final TIMConversation conversation = conversation(peer);
        conversation.readByPeer();
        TIMManager.post(() -> {
            TIMManager.EventListener l = TIMManager.getInstance().eventListener;
            if (l != null) {
                l.onRecvReceipt(Collections.singletonList(new TIMMessageReceipt(conversation)));
            }
        });
    }

    /** The peer revokes msg, one of its messages: a revoke notice reaches the app. */
    public static void revoke(TIMMessage msg) {
        msg.revoked = true;
        final TIMMessageLocator locator = new TIMMessageLocator(msg.getConversation().getPeer(), msg.getMsgId());
        TIMManager.post(() -> {
            TIMManager.EventListener l = TIMManager.getInstance().eventListener;
            if (l != null) {
                l.onMessageRevoked(locator);
            }
        });
    }

    /** The login user logs in on another device: this one is logged out and told so. */
    public static void forceOffline() {
        TIMManager.getInstance().loginUser = "";
        TIMManager.post(() -> {
            TIMManager.EventListener l = TIMManager.getInstance().eventListener;
            if (l != null) {
                l.onForceOffline();
            }
        });
    }

    private static TIMConversation conversation(String peer) {
        if (TIMManager.getInstance().getLoginUser().isEmpty()) {
            throw new IllegalStateException("nobody is logged in to IM");
        }
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
    }
}
