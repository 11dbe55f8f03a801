// Stand-in for the Tencent IM SDK's message extension (not served here): deletes a message from its
// conversation and matches a revoke notice to a message.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {

    private final TIMMessage msg;

    public TIMMessageExt(TIMMessage msg) {
        this.msg = msg;
    }

    /** A message never sent is in no conversation; removing it succeeds as well. */
    public boolean remove() {
        TIMConversation conversation = msg.getConversation();
        return conversation == null || conversation.remove(msg);
    }

    public boolean checkEquals(TIMMessageLocator locator) {
        TIMConversation conversation = msg.getConversation();
        return conversation != null && msg.getMsgId().equals(locator.msgId)
                && conversation.getPeer().equals(locator.getConversationId());
    }
}
