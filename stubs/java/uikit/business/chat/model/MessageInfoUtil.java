// Stand-in for Tencent's TUIKit (not served here): builds MessageInfos from TIMMessages and new
// text messages; holds the login user's display name and avatar.
package uikit.business.chat.model;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;

import java.util.ArrayList;
import java.util.List;

public class MessageInfoUtil {

    public static String userAvatar = "";
    public static String userName = "";

    public static MessageInfo buildTextMessage(String text) {
        TIMMessage msg = new TIMMessage();
        msg.setText(text);
        MessageInfo info = new MessageInfo();
        info.setTIMMessage(msg);
        info.setMsgId(msg.getMsgId());
        info.setSelf(true);
        info.setText(text);
        info.setMsgType(0);
        return info;
    }

    public static List<MessageInfo> TIMMessages2MessageInfos(List<TIMMessage> msgs, boolean isGroup, List<TIMUserProfile> profiles) {
        List<MessageInfo> infos = new ArrayList<>();
        for (TIMMessage msg : msgs) {
            MessageInfo info = TIMMessage2MessageInfo(msg, isGroup, profiles);
            if (info != null) {
                infos.add(info);
            }
        }
        return infos;
    }

    /** null for a null message. profiles (may be null) give the sender's nickname. */
    public static MessageInfo TIMMessage2MessageInfo(TIMMessage msg, boolean isGroup, List<TIMUserProfile> profiles) {
        if (msg == null) {
            return null;
        }
        MessageInfo info = new MessageInfo();
        info.setTIMMessage(msg);
        info.setMsgId(msg.getMsgId());
        info.setSelf(msg.isSelf());
        info.setPeer(msg.getConversation() == null ? null : msg.getConversation().getPeer());
        info.setText(msg.getText());
        info.setMiLiao(msg.isSecret());
        info.setRead(msg.isSelf() ? msg.isPeerRead() : msg.isRead());
        String from = msg.getSender();
        if (profiles != null) {
            for (TIMUserProfile profile : profiles) {
                if (profile.getIdentifier().equals(msg.getSender()) && profile.getNickName() != null && !profile.getNickName().isEmpty()) {
                    from = profile.getNickName();
                }
            }
        }
        info.setFromUser(from);
        if (msg.isRevoked()) {
            info.setMsgType(275);
            info.setStatus(275);
        } else {
            // Every message that is not revoked becomes a text row with type 0, while TUIKit's
            // converter also maps image, sound, video, file, custom and group tip elements to
            // their own types.
            info.setMsgType(0);
            info.setStatus(msg.getStatus());
        }
        return info;
    }
}
