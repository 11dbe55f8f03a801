// Stand-in for Tencent's TUIKit (not served here): who a 1:1 chat is with.
package uikit.business.chat.c2c.model;

import com.tencent.imsdk.TIMConversationType;

public class C2CChatInfo {

    private String peer;
    private String chatName;
    private String avatar;

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public TIMConversationType getType() {
        return TIMConversationType.C2C;
    }
}
