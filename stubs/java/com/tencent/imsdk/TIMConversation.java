// Stand-in for the Tencent IM SDK (not served here): the messages between one user and one peer,
// oldest first, as the in-process IM cloud keeps them. The public methods below sendMessage are
// this stand-in's plumbing for TIMConversationExt and TIMMessageExt.
package com.tencent.imsdk;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMConversation {

    private final String owner;
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** Fails with 6014 unless this conversation's user is the one logged in. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        if (owner.isEmpty() || !owner.equals(TIMManager.getInstance().getLoginUser())) {
            msg.status = TIMMessage.SEND_FAILED;
            TIMManager.post(() -> cb.onError(6014, "not logged in"));
            return;
        }
        synchronized (this) {
            msg.sender = owner;
            msg.self = true;
            add(msg);
        }
        TIMManager.post(() -> cb.onSuccess(msg));
    }

    /** A message of the peer reaching this conversation. */
    synchronized void receive(TIMMessage msg) {
        msg.sender = peer;
        msg.self = false;
        add(msg);
    }

    private void add(TIMMessage msg) {
        msg.conversation = this;
        msg.status = TIMMessage.SENT;
        msg.sentAt = SystemClock.elapsedRealtime();
        if (!messages.contains(msg)) {
            messages.add(msg);
        }
    }

    /** Up to count messages older than last (null: the newest), newest first. */
    public synchronized List<TIMMessage> history(int count, TIMMessage last) {
        int end = last == null ? messages.size() : Math.max(messages.indexOf(last), 0);
        List<TIMMessage> page = new ArrayList<>(messages.subList(Math.max(end - count, 0), end));
        Collections.reverse(page);
        return page;
    }

    public synchronized long unreadCount() {
        long n = 0;
        for (TIMMessage m : messages) {
            if (!m.self && !m.read) {
                n++;
            }
        }
        return n;
    }

    /** Marks the peer's messages read, up to upTo (null: all). */
    public synchronized void markRead(TIMMessage upTo) {
        int end = upTo == null ? messages.size() : messages.indexOf(upTo) + 1;
        for (int i = 0; i < end; i++) {
            if (!messages.get(i).self) {
                messages.get(i).read = true;
            }
        }
    }

    /** 0 when revoked; 6223 when sent more than 2 minutes ago; 6224 when not an own sent message. */
    public synchronized int revoke(TIMMessage msg) {
        if (!msg.self || !messages.contains(msg)) {
            return 6224;
        }
        if (SystemClock.elapsedRealtime() - msg.sentAt > 2 * 60 * 1000) {
            return 6223;
        }
        msg.revoked = true;
        return 0;
    }

    public synchronized boolean remove(TIMMessage msg) {
        messages.remove(msg);
        return true;
    }

    synchronized List<TIMMessage> sentBySelf() {
        List<TIMMessage> list = new ArrayList<>();
        for (TIMMessage m : messages) {
            if (m.self) {
                list.add(m);
            }
        }
        return list;
    }

    synchronized void readByPeer() {
        for (TIMMessage m : messages) {
            if (m.self) {
                m.peerRead = true;
            }
        }
    }
}
