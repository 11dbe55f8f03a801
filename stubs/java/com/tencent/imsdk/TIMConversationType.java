// Stand-in for the Tencent IM SDK (not served here): kind of a conversation.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C,
    Group
}
