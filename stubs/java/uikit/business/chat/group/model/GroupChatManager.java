// Stand-in for Tencent's TUIKit (not served here): the open group chat (its group id).
package uikit.business.chat.group.model;

public class GroupChatManager {

    private static final GroupChatManager instance = new GroupChatManager();

    private String currentGroup;

    public static GroupChatManager getInstance() {
        return instance;
    }

    public void setCurrentGroup(String groupId) {
        currentGroup = groupId;
    }

    public String getCurrentGroup() {
        return currentGroup;
    }

    public void destroyGroupChat() {
        currentGroup = null;
    }
}
