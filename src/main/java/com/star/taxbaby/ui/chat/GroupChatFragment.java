/*
 * Shows only a title bar for a group chat: it is titled with the group id from the arguments, and
 * its left button finishes the hosting activity.
 */
package com.star.taxbaby.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uikit.common.BaseFragment;
import uikit.common.component.titlebar.PageTitleBar;

/**
 * 群聊界面（腾讯IM）：标题为群号，返回关闭；群聊消息走 XMPP 的 ChatActivity
 */
public class GroupChatFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id is read under the key ChatMiActivity.INTENT_DATA, so whoever adds this fragment
        // must put the id in its arguments under that key.
        String groupId = getArguments().getString(ChatMiActivity.INTENT_DATA);
        PageTitleBar titleBar = new PageTitleBar(getActivity());
        titleBar.setTitle(groupId);
        titleBar.setLeftClick(v -> getActivity().finish());
        return titleBar;
    }
}
