/*
 * Shows one contact's details and, depending on the integer "type" extra, lets the user send them
 * a message, apply to add them as a friend, or open a private chat. initData reads the intent
 * extras and the stored token, then refresh(true) fills the views from the intent and starts a
 * lookup by IM user name. When that lookup returns a friend record, the record is kept in infoMap
 * and refresh(false) repaints the screen from it. A friend application is a signed POST: each
 * parameter is added both to the request and to list, list is sorted by key, joined, salted and
 * MD5-hashed into "sign".
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.components.prompt.Prompt;
import com.star.taxbaby.entity.CSEntity;
import com.star.taxbaby.ui.chat.ChatMiActivity;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.ImageLoaderHelper;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;
import com.star.taxbaby.view.RoundImageView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uikit.business.chat.c2c.model.C2CChatInfo;
import uikit.business.chat.c2c.model.C2CChatManager;
import uikit.business.session.model.SessionInfo;
import uikit.operation.message.UIKitRequest;
import uikit.operation.message.UIKitRequestDispatcher;

/**
 * @description 通讯录-详情
 */
public class BookFriendDetailActivity extends BaseActivity {

    private ImageView backImg;
    private RoundImageView imageView;
    private TextView nameTv;
    private TextView gsTv;
    private TextView gsLabelTv;
    private TextView sendTv;

    /**
     * Name/value pairs used only to build the signature; addFriend replaces the list before
     * filling it so pairs from an earlier application never enter a new signature.
     */
    private List<CSEntity> list;
    private RequestQueue requestQueue;
    /**
     * Holds whichever pair setList created last; it is overwritten on every call and only matters
     * while it is added to list.
     */
    private CSEntity csEntity;
    private String cellPhone;
    /**
     * 0 shows the company and a send-message button, 1 shows the phone number and an add-friend
     * button, 2 shows the company with the button hidden.
     */
    private int type;
    private String token;
    private String imUserName;
    /**
     * First record of the lookup's "friendList"; it stays null until that response arrives, and
     * both refresh(false) and the non-0, non-1 click branch read it.
     */
    private Map<String,String> infoMap;
    /**
     * Used both as the request queue's thread count and as the "what" tag of the friend
     * application.
     */
    private static final int NOHTTP_REGISTER = 1;
    /**
     * Handles only the friend application: it shows the server's "message" field as a toast, and a
     * body that is not JSON is just printed.
     */
    private OnResponseListener<String> onResponseListener = new SimpleResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            try {
                JSONObject jsonObject = new JSONObject(response.get());
                String message = jsonObject.optString("message");

                Toast.makeText(BookFriendDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_book_friend_detail;
    }

    @Override
    protected void initView() {
        backImg = bindView(R.id.book_friend_detail_back);
        imageView = bindView(R.id.book_friend_img);
        nameTv = bindView(R.id.book_friend_detail_name);
        gsTv = bindView(R.id.book_friend_detail_gs);
        gsLabelTv = bindView(R.id.book_friend_detail_type);
        sendTv = bindView(R.id.book_friend_detail_send);
    }


    @Override
    protected void initData() {
        list = new ArrayList<>();
        requestQueue = NoHttp.newRequestQueue(NOHTTP_REGISTER);
        // Falls back to 0, the send-message mode, when the extra is missing.
        type = getIntent().getIntExtra("type", 0);
        imUserName = getIntent().getStringExtra("imUserName");
        cellPhone = getIntent().getStringExtra("cellphone");
        token = PreferencesUtils.getSharePreStr(BookFriendDetailActivity.this, "token");

        // The first pass paints from the intent at once, so the screen is filled before the
        // network lookup finishes.
        refresh(true);
    }

    /**
     * The key is stored as nick, initial and whole pinyin so the comparator, which orders by
     * initial and then by nick, sorts the pairs purely by parameter name.
     */
    private void setList(String nick, String value) {
        csEntity = new CSEntity();
        csEntity.setNick(nick);
        csEntity.setInitial(nick);
        csEntity.setWholePy(nick);
        csEntity.setValue(value);
        list.add(csEntity);
    }

    /**
     * With immediately true the values come from the "name", "gs" and "head" extras and the lookup
     * is started; with false they come from infoMap's realname, nickname and avatar and no request
     * is made, so the two calls cannot loop.
     */
    private void refresh(boolean immediately){
        ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getImageLoaderHelper();
        nameTv.setText(immediately?"" + getIntent().getStringExtra("name"):infoMap.get("realname"));
        if (type == 0) {
            gsTv.setText(immediately?getIntent().getStringExtra("gs"):infoMap.get("nickname"));
            gsLabelTv.setText("所属单位");
            sendTv.setText("发送消息");
        } else if (type == 1) {
            // The phone number comes from the intent in both passes, so type 1 never shows server
            // data in this field.
            gsTv.setText(cellPhone);
            gsLabelTv.setText("手机号");
            sendTv.setText("添加好友");
        } else if(type == 2){
            gsTv.setText(immediately?"":infoMap.get("nickname"));
            gsLabelTv.setText("所属单位");
            sendTv.setText("进入密聊");
            sendTv.setVisibility(View.GONE);
        }
        String url = immediately?getIntent().getStringExtra("head"):infoMap.get("avatar");
        // A null or empty avatar path falls back to the default user icon; otherwise the path is
        // passed as a query parameter to the image-view endpoint.
        if(url != null &&!"".equals(url)) {
            imageLoaderHelper.loadImage("https://www.app-server.example/SBB/client/common/viewImage?path=" + url, imageView);
        }else{
            imageView.setImageResource(R.mipmap.icon_user_pic);
        }
        if (immediately) {
            requestRefresh();
        }
    }

    private void requestRefresh() {
        RequestParams request = RequestParams.builder().what(NoHttpRequestResultHandler.USER_DETAIL)
                .url("https://www.app-server.example/SBB/client/imApp/findFriendByImUsername")
                .withParam("imUserName", imUserName)
                .withIdentity()
                .build();
        // The success callback handles both outcomes of the server's result flag; fail handles
        // transport errors only.
        NoHttpRequestManager.addRequest(request)
                .success(response->{
                    RequestResultParser parser = RequestResultParser.parse(response.get());
                    if(parser.result()){
                        // Only the first record is used; a null or empty list leaves the
                        // intent-based display in place.
                        List<Map<String, String>> datum = (List<Map<String, String>>) parser.get("friendList");
                        if(datum!=null&&!datum.isEmpty()) {
                            infoMap = datum.get(0);
                            // The repaint is routed through runOnUiThread because it touches
                            // views, and that method runs at once if the callback is already on
                            // the UI thread.
                            runOnUiThread(()->{
                                refresh(false);
                            });
                        }
                    }else{
                        Toast.makeText(this, parser.message(), Toast.LENGTH_SHORT).show();
                    }
                })
                .fail(response->{
                    // Transport failures are only logged, so the screen keeps its first-pass
                    // values.
                    Log.e("===用户详情", response.get());
                });
    }

    private void addFriend() {
        list = new ArrayList<>();
        Request<String> request = NoHttp.createStringRequest("https://www.app-server.example/SBB/client/imApp/applyFriend", RequestMethod.POST);
        request.add("cellphone", cellPhone);
        setList("cellphone", cellPhone);
        // One timestamp value feeds both the signed string and the request, so the two always
        // match.
        long timeStamp = DataUtils.getTimeStamp();
        setList("token", token);
        setList("identity", "taxpayer");
        setList("timestamp", "" + timeStamp);
        request.add("token", token);
        request.add("identity", "taxpayer");
        request.add("timestamp", timeStamp);
        // Equal keys fall back to nick, which here is the same key; "#" sorts last; other keys
        // compare as strings. For this request the order is cellphone, identity, timestamp, token.
        Collections.sort(list, new Comparator<CSEntity>() {
            @Override
            public int compare(CSEntity o1, CSEntity o2) {
                //相等的情况
                if (o1.getInitial().equals(o2.getInitial())) {
                    //如果相等就使用名称
                        return o1.getNick().compareTo(o2.getNick());
                } else {
                    if ("#".equals(o1.getInitial())) {
                        return 1;
                    } else if ("#".equals(o2.getInitial())) {
                        return -1;
                    } else {
                        return o1.getInitial().compareTo(o2.getInitial());
                    }
                }
            }
        });
        String values = "";
        for (CSEntity item : list) {
            values += item.getInitial() + "=" + item.getValue() + "&";
        }
        // Drops the trailing "&"; list always has four entries here, so the string is never empty.
        // Example result: cellphone=<phone>&identity=taxpayer&timestamp=<ts>&token=<token>.
        values = values.substring(0, values.length() - 1);
        // The salt is appended after sorting, so it always sits last whatever the keys are.
        values += "&__salt__=SALT_PLACEHOLDER";
        // The 32-character MD5 of the salted string travels as the "sign" parameter next to the
        // plain values.
        request.add("sign", MD5.get32MD5Str(values));
        requestQueue.add(NOHTTP_REGISTER, request, onResponseListener);
    }


    @Override
    protected void initListener() {
        backImg.setOnClickListener(v->{
            finish();
        });
        sendTv.setOnClickListener(v->{
            // Type 1 asks for confirmation first; only the yes action sends the application.
            if(type==1) {
                Prompt.with(this)
                    .message("向" + nameTv.getText() + "申请好友？")
                    .yes(context->{
                        addFriend();
                    },R.mipmap.img_sq)
                    .no(R.mipmap.img_qx)
                    .show();
            }else{
                // Type 0 registers the chat info with the C2C manager, then dispatches a
                // "start_chat" request to "model_session" using the IM user name as peer and the
                // shown name as title.
                if(type==0){
                    C2CChatInfo info = new C2CChatInfo();
                    info.setPeer(imUserName);
                    info.setChatName(nameTv.getText().toString());
                    C2CChatManager.getInstance().addChatInfo(info);
                    //会话界面开始会话
                    SessionInfo sessionInfo = new SessionInfo();
                    sessionInfo.setPeer(info.getPeer());
                    sessionInfo.setTitle(info.getChatName());
                    UIKitRequest uiKitRequest = new UIKitRequest();
                    uiKitRequest.setModel("model_session");
                    uiKitRequest.setAction("start_chat");
                    uiKitRequest.setRequest(sessionInfo);
                    UIKitRequestDispatcher.getInstance().dispatchRequest(uiKitRequest);
                }else {
                    // The private chat takes nickname and avatar from infoMap, so it relies on the
                    // lookup having finished.
                    ChatMiActivity.startC2CChatMi(
                            this,
                            imUserName,
                            infoMap.get("nickname"),
                            infoMap.get("avatar"),
                            false
                    );
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When any activity started for a result from here returns RESULT_OK, that result is
        // passed on to this screen's caller and the screen closes.
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
}
