// Stand-in for Tencent's TUIKit (not served here): the group chat manager. No group chat runs over
// the IM stand-in (the app's groups chat over XMPP), so there is nothing to release.
package uikit.business.chat.group.model;

public class GroupChatManager {

    private static final GroupChatManager instance = new GroupChatManager();

    public static GroupChatManager getInstance() {
        return instance;
    }

    public void destroyGroupChat() {
    }
}
