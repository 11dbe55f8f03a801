// Stand-in for the Tencent IM SDK's message extension (not served here): history, unread count,
// read marks and revoke of one conversation of the in-process IM cloud.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMConversationExt {

    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public long getUnreadMessageNum() {
        return conversation.unreadCount();
    }

    /** Up to count messages older than lastMsg (null: from the newest), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> page = conversation.history(count, lastMsg);
        TIMManager.post(() -> cb.onSuccess(page));
    }

    /** Marks the peer's messages read up to lastMsg (null: all). */
    public void setReadMessage(TIMMessage lastMsg, final TIMCallBack cb) {
        conversation.markRead(lastMsg);
        TIMManager.post(cb::onSuccess);
    }

    /** An own message sent less than 2 minutes ago; else error 6223 (too old) or 6224. */
    public void revokeMessage(TIMMessage msg, final TIMCallBack cb) {
        final int code = conversation.revoke(msg);
        if (code == 0) {
            TIMManager.post(cb::onSuccess);
        } else {
            TIMManager.post(() -> cb.onError(code, code == 6223 ? "revoke time limit exceed" : "not an own sent message"));
        }
    }
}
