// Stand-in for Tencent's TUIKit (not served here): the view side of an IChatProvider. Change types:
// 1 reload, 2 added in front, 3 added at the end, 4 updated, 5 deleted, 7 first page loaded.
package uikit.api.chat;

public interface IChatAdapter {

    void setDataSource(IChatProvider provider, boolean isGroup, boolean isMiLiao, boolean isForward);

    void notifyDataSetChanged(int type, int value);
}
