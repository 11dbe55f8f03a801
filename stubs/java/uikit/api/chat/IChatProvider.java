// Stand-in for Tencent's TUIKit (not served here): the message list behind a chat view.
package uikit.api.chat;

import java.util.List;

import uikit.business.chat.model.MessageInfo;

public interface IChatProvider {

    List<MessageInfo> getDataSource();

    boolean addMessageInfos(List<MessageInfo> messageInfos, boolean isFirst, boolean isForward);

    boolean updateMessageInfos(List<MessageInfo> messageInfos);

    boolean deleteMessageInfos(List<MessageInfo> messageInfos);

    void attachAdapter(IChatAdapter adapter);
}
