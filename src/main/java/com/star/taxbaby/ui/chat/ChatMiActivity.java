/*
 * Hosts a single chat screen: onCreate reads the launch extras, picks a group or one-to-one chat
 * fragment and hands it the whole extras bundle as arguments. The two static starters build the
 * intents, and finish tears down the chat manager that matches the fragment.
 */
package com.star.taxbaby.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.star.taxbaby.R;

import uikit.business.chat.c2c.model.C2CChatManager;
import uikit.business.chat.group.model.GroupChatManager;
import uikit.common.BaseFragment;

public class ChatMiActivity extends Activity {

    /**
     * Extra keys shared by the starters, onCreate and, through the arguments bundle, the
     * fragments.
     */
    public static final String INTENT_DATA = "INTENT_DATA";
    public static final String IS_GROUP = "IS_GROUP";
    public static final String CHART_INTENT = "CHART_INTENT";
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_AVATAR = "INTENT_AVATAR";
    private boolean isBackChat = false;

    BaseFragment mCurrentFragment = null;
    private String chatId;
    private String title;

    private String avatar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_im);
        Bundle bundle = getIntent().getExtras();
        // A missing IS_GROUP or CHART_INTENT reads as false, so a launch without them opens a
        // one-to-one chat.
        boolean isGroupChat = bundle.getBoolean(IS_GROUP);
        isBackChat = bundle.getBoolean(CHART_INTENT);
        chatId = bundle.getString(INTENT_DATA);
        title = bundle.getString(INTENT_TITLE);
        avatar = bundle.getString(INTENT_AVATAR);
        if (isGroupChat){
            mCurrentFragment = new GroupChatFragment();
        }else{
            mCurrentFragment = new PersonalChatMiFragment();
        }
        if (mCurrentFragment != null) {
            mCurrentFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the replace go through even after state was saved, at
            // the cost of losing it if the activity is restored.
            getFragmentManager().beginTransaction().replace(R.id.empty_view, mCurrentFragment).commitAllowingStateLoss();
        }

    }


    /**
     * Request code 1 lets the caller match the RESULT_OK set on back press.
     */
    public static void startC2CChatMi(Activity context, String identify, String name, String avatar, boolean isBack) {
        Intent intent = new Intent(context, ChatMiActivity.class);
        intent.putExtra(IS_GROUP, false);
        intent.putExtra(INTENT_DATA, identify);
        intent.putExtra(INTENT_TITLE, name);
        intent.putExtra(INTENT_AVATAR, avatar);
        intent.putExtra(CHART_INTENT, isBack);
        context.startActivityForResult(intent, 1);
    }


    /**
     * Sets only the group flag and id, so title and avatar are read as null and CHART_INTENT as
     * false.
     */
    public static void startGroupChat(Context context, String groupName) {
        Intent imIntent = new Intent(context, ChatMiActivity.class);
        imIntent.putExtra(IS_GROUP, true);
        imIntent.putExtra(INTENT_DATA, groupName);
        context.startActivity(imIntent);
    }

    @Override
    public void finish() {
        // Teardown follows the fragment type, so a group screen never destroys the one-to-one chat
        // state and the reverse.
        if (mCurrentFragment instanceof GroupChatFragment){
            GroupChatManager.getInstance().destroyGroupChat();
        }else if (mCurrentFragment instanceof PersonalChatMiFragment){
            C2CChatManager.getInstance().destroyC2CChat();
        }
        super.finish();
    }

    /**
     * The result is set before super finishes the screen, which hands it to the caller.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
