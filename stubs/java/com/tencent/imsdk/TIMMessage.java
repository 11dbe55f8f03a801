// Stand-in for the Tencent IM SDK (not served here): one message of the in-process IM cloud: a
// text, a secret ("阅后即焚") flag, and the state the cloud gives it (sent, read, revoked).
package com.tencent.imsdk;

import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {

    /** Values of getStatus(). */
    public static final int SENDING = 1, SENT = 2, SEND_FAILED = 3;

    private static final AtomicLong seq = new AtomicLong();

    private final String msgId = "msg-" + seq.incrementAndGet();
    volatile String sender;
    volatile TIMConversation conversation;
    volatile boolean self = true;
    volatile int status = SENDING;
    volatile boolean read, peerRead, revoked;
    /** android.os.SystemClock.elapsedRealtime() when sent; the revoke window counts from it. */
    volatile long sentAt;
    private String text = "";
    private boolean secret;

    public TIMMessage() {
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSender() {
        return sender;
    }

    /** null until the message is sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    /** Sent by the login user (true for a message made here), not by the peer. */
    public boolean isSelf() {
        return self;
    }

    public int getStatus() {
        return status;
    }

    /** A message from the peer that the login user has read. */
    public boolean isRead() {
        return read;
    }

    /** A message of the login user that the peer has read. */
    public boolean isPeerRead() {
        return peerRead;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public boolean isSecret() {
        return secret;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }
}
