/*
 * Shows a single-column list of sessions and lets the user pick entries, in one of three modes
 * chosen by the "type" intent extra. In "forward" mode the list comes from stored chat sessions,
 * and the confirm button posts the adapter's selections to EventBus with the incoming chat id. In
 * "members" mode the list is fetched from the server for one room and the confirm button is
 * hidden. Any other type lists the stored contacts, and confirming returns a group name and
 * comma-joined members to the caller. initData relies on initView having bound the views first.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.db.Session;
import com.star.taxbaby.db.SessionDao;
import com.star.taxbaby.entity.ForwardingSelectEntity;
import com.star.taxbaby.ui.adapter.ForwardingRvAdapter;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestResultParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ForwardingActivity extends BaseActivity {
private EditText groupNameText;
private TextView forwardTitle;

    private ImageView backImg;
    private List<Session> sessionList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ForwardingRvAdapter adapter;
    private SessionDao sessionDao;
    private TextView sureTv;
    private int chatId;
    private String type,userName;
    @Override
    protected void initView() {
        backImg = bindView(R.id.forwarding_back);
        recyclerView = bindView(R.id.forwarding_rv);
        sureTv = bindView(R.id.forwarding_sure);
        groupNameText = bindView(R.id.group_name_text);
        forwardTitle = bindView(R.id.forward_title);
    }

    @Override
    protected void initData() {

        // Defaults to 0 when the caller passes no chatId; only forwardMessages uses it.
        chatId = getIntent().getIntExtra("chatId",0);
        type  = getIntent().getStringExtra("type");
        userName = PreferencesUtils.getSharePreStr(this, "userName");
        sessionDao = new SessionDao(this);
        // The type extra decides the data source and which controls are shown; the confirm
        // button's click handler reads the same field to pick its action.
        switch (type){
            case "forward":
                sessionList = sessionDao.queryAllSessions(userName,"chat");
                groupNameText.setVisibility(View.GONE);
                forwardTitle.setText("请选择联系人");
                sureTv.setVisibility(View.VISIBLE);
                break;
                case "members":
                    forwardTitle.setText("成员列表");
                    sureTv.setVisibility(View.GONE);
                    groupNameText.setVisibility(View.GONE);
                    // A fresh empty list is installed first, so the adapter created after the
                    // switch starts empty and is filled once the response arrives.
                    sessionList=new ArrayList<>();
                    Map<String, String> params = new HashMap<>();
                    params.put("token", SessionStorage.storage().getToken());
                    params.put("timestamp", String.valueOf(DataUtils.getTimeStamp()));
                    params.put("roomId", getIntent().getStringExtra("roomId"));
                    NoHttpRequestManager.addRequest(NoHttpRequestResultHandler.GROUP_MEMBERS, "https://api.taxapp.example/SBB/client/imApp/findRoomMemberList", params)
                            .success(r -> {
                        RequestResultParser data = RequestResultParser.parse(r.get());
                        // roomMemerList is read as a raw List of server records and converted to
                        // Session objects by SessionStorage.transformSessionWithMap.
                        List list = (List) data.get("roomMemerList");
                        sessionList.clear();
                        sessionList.addAll(SessionStorage.transformSessionWithMap(list));
                        runOnUiThread(() -> {
                            adapter.notifyDataSetChanged();
                        });
                    });
                    break;
            default:
                forwardTitle.setText("选择群成员");
                sureTv.setVisibility(View.VISIBLE);
                groupNameText.setVisibility(View.VISIBLE);
                // The group name box is shown in this mode because createGroupChat refuses to
                // finish without a name.
                sessionList = SessionStorage.transformSession(SessionStorage.storage().contacts());
                groupNameText.setVisibility(View.VISIBLE);
        }

        // Created after the switch so that every mode shares one adapter; in members mode its list
        // is still empty at this point.
        adapter=new ForwardingRvAdapter(sessionList,this);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(view -> {
            finish();
        });
        sureTv.setOnClickListener(v->{
            // Only forward mode sends messages; any other mode that shows this button builds a
            // group instead.
            if(type.equals("forward")){
                forwardMessages();
            }else {
                createGroupChat();
            }

        });
    }

    private void forwardMessages(){
        // Every entry from getSelections is stamped with the target chat id, and the whole list is
        // posted without filtering on isSelect.
        for(int i=0;i<adapter.getSelections().size();i++){
            adapter.getSelections().get(i).setChatId(chatId);
        }
        EventBus.getDefault().post(adapter.getSelections());
        finish();
    }
    private void createGroupChat(){
        List<String> userList=new ArrayList<>();
        for (ForwardingSelectEntity item : adapter.getSelections()){
            if(item.isSelect()){
                userList.add(item.getReceverName());
            }
        }
        // The name is checked before the selection, so when neither is given only the name prompt
        // appears.
        if(groupNameText.getText().length()==0){
            Toast.makeText(this,"请输入群聊名称！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(userList.size()==0){
            Toast.makeText(this,"请选择联系人！", Toast.LENGTH_SHORT).show();
        }else {
            String groupName = groupNameText.getText().toString();
            // Joins the receiver names with commas and drops the trailing one, e.g. [a, b] gives
            // "a,b," then "a,b"; userList is non-empty in this branch, so there is always a comma
            // to delete.
            StringBuilder members = new StringBuilder();
            for (String item : userList) {
                members.append(item).append(",");

            }
            members.deleteCharAt(members.length() - 1);
            Intent result = new Intent();
            result.putExtra("groupName", groupName);
            result.putExtra("members", members.toString());
            // The caller gets groupName and members as extras with RESULT_OK; leaving through the
            // back image sets no result.
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_forwarding;
    }

    public String getType(){
        return type;
    }
}
