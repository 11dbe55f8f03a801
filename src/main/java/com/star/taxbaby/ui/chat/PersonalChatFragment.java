/*
 * Shows a one-to-one chat by hosting a C2CChatPanel, configured from the fragment arguments for
 * chat id, title and avatar. The panel's title bar drives navigation: left closes the host
 * activity, and right opens the friend detail screen for this chat id. The panel's "miliao" entry
 * is hidden, but a click listener that opens ChatMiActivity for the same chat is still attached to
 * it.
 */
package com.star.taxbaby.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.star.taxbaby.R;
import com.star.taxbaby.ui.activity.BookFriendDetailActivity;

import uikit.business.chat.c2c.view.C2CChatPanel;
import uikit.common.BaseFragment;
import uikit.common.component.titlebar.PageTitleBar;

/**
 * 单聊界面
 */

public class PersonalChatFragment extends BaseFragment {


    private View mBaseView;

    private C2CChatPanel chatPanel;
    private String chatId;
    private String title;
    private String avatar;

    private RelativeLayout rlMiLiao;


    private PageTitleBar chatTitleBar;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        mBaseView = inflater.inflate(R.layout.chat_fragment_personal, container, false);
        // Arguments must be set before the view is created. Without them getArguments returns null
        // and the following getString throws NullPointerException.
        Bundle bundle = this.getArguments();
        chatId = bundle.getString("INTENT_DATA");
        title =  bundle.getString("INTENT_TITLE");
        avatar =  bundle.getString("INTENT_AVATAR");
        initView();
        return mBaseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("chart","--------resume");
    }

    private void initView() {

        chatPanel = mBaseView.findViewById(R.id.chat_panel);
        // Defaults are initialised first, then title, avatar and chat id from the arguments are
        // applied over them.
        chatPanel.initDefault();
        chatPanel.setTitle(title);
        chatPanel.setAvatar(avatar);
        chatPanel.setBaseChatId(chatId);

        chatTitleBar = chatPanel.getTitleBar();

        chatTitleBar.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes the whole host activity, not just this fragment.
                getActivity().finish();

            }
        });

        chatTitleBar.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BookFriendDetailActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("imUserName", chatId);
                // The request is started from the activity, so the result with request code 1
                // reaches the activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent,1);

            }
        });


        rlMiLiao = chatPanel.getRl_miliao();


        // The listener below remains attached, so the entry opens ChatMiActivity if the view is
        // made visible again.
        rlMiLiao.setVisibility(View.GONE);

        rlMiLiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatMiActivity.startC2CChatMi(getActivity(), chatId, title,avatar,true);
            }
        });

    }
}
