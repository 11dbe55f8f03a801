/*
 * Keeps one list of conversations, which is rebuilt from SessionDao when the fragment resumes or
 * when EventBus posts a Msg, GroupMsg or Session. Tapping a row calls MessageStatusContext.clear
 * for that peer and opens ChatActivity with the peer's name, avatar and group flag. The header
 * rows open the company switch screen or NoticeActivity. The create-group button opens
 * ForwardingActivity, and on RESULT_OK XMPPConnectionManager.createGroup receives the returned
 * name and members. initData must run before refresh does any work, because refresh returns early
 * while sessionDao is null.
 */
package com.star.taxbaby.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseFragment;
import com.star.taxbaby.base.context.MessageStatusContext;
import com.star.taxbaby.db.GroupMsg;
import com.star.taxbaby.db.Msg;
import com.star.taxbaby.db.Session;
import com.star.taxbaby.db.SessionDao;
import com.star.taxbaby.ui.activity.ChatActivity;
import com.star.taxbaby.ui.activity.ForwardingActivity;
import com.star.taxbaby.ui.activity.NoticeActivity;
import com.star.taxbaby.ui.activity.NsrSwitchActivity;
import com.star.taxbaby.ui.adapter.SessionAdapter;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.xmpp.XMPPConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话列表：单聊与群聊，最新的在前。纳税人另有当前企业和三类通知的入口。
 */
public class MainMessageFragment extends BaseFragment {
    /**
     * Request code that ties the ForwardingActivity launch to its result in onActivityResult.
     */
    private static final int CREATE_GROUP = 2;
    private ListView listView;
    private TextView companyTv;
    private SessionDao sessionDao;
    /**
     * The adapter holds this same list object. refresh empties and refills it in place, so item
     * clicks index into the order that is shown.
     */
    private final List<Session> sessions = new ArrayList<>();
    private SessionAdapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_main_message;
    }

    @Override
    protected void initViews(View v) {
        listView = findId(R.id.message_session_lv);
        companyTv = findId(R.id.message_company);
        // The notice header shows only when the stored loginType is exactly "nsr"; any other
        // value, or none, hides it.
        boolean nsr = "nsr".equals(PreferencesUtils.getSharePreStr(mContext, "loginType"));
        findId(R.id.message_nsr_header).setVisibility(nsr ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
        companyTv.setOnClickListener(v -> startActivity(new Intent(mContext, NsrSwitchActivity.class)));
        // Each of the three rows opens NoticeActivity with its own label as "tittleName", so the
        // title follows whatever text the layout shows.
        int[] rows = {R.id.message_swtz, R.id.message_zcts, R.id.message_cbcj};
        for (int id : rows) {
            TextView row = findId(id);
            row.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, NoticeActivity.class);
                intent.putExtra("tittleName", row.getText().toString());
                startActivity(intent);
            });
        }
        findId(R.id.message_create_group).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ForwardingActivity.class);
            intent.putExtra("type", "group");
            startActivityForResult(intent, CREATE_GROUP);
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Session session = sessions.get(position);
            // A session counts as a group only when its chat type is exactly "groupchat"; for a
            // group, the peer id is also passed as "room".
            boolean group = "groupchat".equals(session.getChatType());
            MessageStatusContext.clear(session.getTo());
            Intent intent = new Intent(mContext, ChatActivity.class);
            intent.putExtra("userName", session.getTo());
            intent.putExtra("name", session.getNickName());
            intent.putExtra("avatar", session.getAvatar());
            intent.putExtra("group", group);
            if (group)
                intent.putExtra("room", session.getTo());
            startActivity(intent);
        });
    }

    @Override
    protected void initData() {
        sessionDao = new SessionDao(mContext);
        adapter = new SessionAdapter(mContext, sessions);
        listView.setAdapter(adapter);
        // Registering here and unregistering in onDestroy keeps the EventBus subscription within
        // the fragment's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each of the three subscribers ignores the event's content and rebuilds the whole list on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg(Msg msg) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupMsg(GroupMsg msg) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSession(Session session) {
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick does nothing; data is read only when the result is RESULT_OK.
        if (requestCode == CREATE_GROUP && resultCode == Activity.RESULT_OK)
            XMPPConnectionManager.createGroup(data.getStringExtra("groupName"), data.getStringExtra("members"));
    }

    private void refresh() {
        // onResume can run before initData has created the DAO; the early return leaves the list
        // untouched until then.
        if (sessionDao == null)
            return;
        // Rewritten on every refresh, so a changed nickName shows as soon as this screen resumes.
        companyTv.setText(PreferencesUtils.getSharePreStr(mContext, "nickName") + "  切换");
        String userId = PreferencesUtils.getSharePreStr(mContext, "userName");
        sessions.clear();
        sessions.addAll(sessionDao.queryAllSessions(userId, "chat"));
        sessions.addAll(sessionDao.queryAllSessions(userId, "groupchat"));
        // Sorts by comparing the times as text, b against a, so the larger text comes first. For
        // example, "06-02 10:00:00" lands above "06-01 23:00:00".
        Collections.sort(sessions, (a, b) -> String.valueOf(b.getTime()).compareTo(String.valueOf(a.getTime())));
        adapter.notifyDataSetChanged();
    }
}
