// Stand-in for Tencent's TUIKit (not served here): a conversation to open (payload of start_chat).
package uikit.business.session.model;

import uikit.business.chat.model.MessageInfo;

public class SessionInfo {

    private String peer;
    private String title;
    private boolean group;
    private MessageInfo lastMessage;

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setLastMessage(MessageInfo lastMessage) {
        this.lastMessage = lastMessage;
    }
}
