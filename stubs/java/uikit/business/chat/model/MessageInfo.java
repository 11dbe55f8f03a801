// Stand-in for Tencent's TUIKit (not served here): one chat message as the chat views show it,
// over its TIMMessage. Status: 1 sending, 2 sent, 3 failed, 275 revoked; type 0 text, 275 revoked,
// 256 and up system tips. The secret flag is kept in the TIMMessage so it travels with it.
package uikit.business.chat.model;

import com.tencent.imsdk.TIMMessage;

public class MessageInfo {

    private TIMMessage timMessage;
    private String msgId;
    private int msgType;
    private int status;
    private boolean self;
    private boolean read;
    private boolean miLiao;
    private String peer;
    private String fromUser;
    private String text;

    public TIMMessage getTIMMessage() {
        return timMessage;
    }

    public void setTIMMessage(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    /** For an own message: the peer has read it. */
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isMiLiao() {
        return miLiao;
    }

    public void setMiLiao(boolean miLiao) {
        this.miLiao = miLiao;
        if (timMessage != null) {
            timMessage.setSecret(miLiao);
        }
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    /** Display name of the sender. */
    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
