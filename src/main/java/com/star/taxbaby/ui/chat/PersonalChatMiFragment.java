/*
 * Shows a one-to-one chat screen by hosting a C2C chat panel whose title, avatar and chat id come
 * from the fragment arguments. onCreateView inflates the layout, reads the arguments and then
 * calls initView, which configures the panel and wires its title bar. The left button finishes the
 * activity with RESULT_OK, while the right button deletes every message in the panel and finishes
 * without setting a result.
 */
package com.star.taxbaby.ui.chat;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.star.taxbaby.R;

import uikit.business.chat.c2c.view.C2CChatPanelMi;
import uikit.common.BaseFragment;
import uikit.common.component.titlebar.PageTitleBar;

public class PersonalChatMiFragment extends BaseFragment {

    private View mBaseView;
    private PageTitleBar  chatTitleBar;// 聊天面板标题栏
    private C2CChatPanelMi chatPanel;   // 聊天面板

    private String chatId; //会话ID
    private String title;
    private String avatar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.chat_fragment_personal_mi, container, false);
        // The fragment must be created with an arguments Bundle, or the getString calls below
        // throw before anything is shown.
        Bundle bundle = getArguments();
        //从传入的Bundle中获取聊天id
        chatId = bundle.getString("INTENT_DATA");
        title = bundle.getString("INTENT_TITLE");
        avatar = bundle.getString("INTENT_AVATAR");
        initView();
        return mBaseView;
    }

    private void initView(){
        chatPanel = mBaseView.findViewById(R.id.chat_panel);
        chatPanel.initDefault();
        //设置聊天名称
        chatPanel.setTitle(title);
        //设置头像
        chatPanel.setAvatar(avatar);
        chatPanel.setBaseChatId(chatId);
        chatPanel.setMiLiao(true);
        // The title bar comes from the panel, so the panel must be looked up first.
        chatTitleBar = chatPanel.getTitleBar();
        chatTitleBar.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        chatTitleBar.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chatPanel !=null){
                    chatPanel.deleteAllMsg();
                }
                getActivity().finish();
            }
        });
    }

}
