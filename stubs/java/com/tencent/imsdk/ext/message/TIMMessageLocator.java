// Stand-in for the Tencent IM SDK's message extension (not served here): names a message in a
// revoke notice.
package com.tencent.imsdk.ext.message;

public class TIMMessageLocator {

    private final String conversationId;
    final String msgId;

    public TIMMessageLocator(String conversationId, String msgId) {
        this.conversationId = conversationId;
        this.msgId = msgId;
    }

    /** The peer of the message's conversation. */
    public String getConversationId() {
        return conversationId;
    }

    @Override
    public String toString() {
        return conversationId + "/" + msgId;
    }
}
