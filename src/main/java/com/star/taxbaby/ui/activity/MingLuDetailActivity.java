/*
 * Shows one directory entry's profile and lets the user either open a chat with that person or
 * send them a friend request. When the launching intent's type is 0, the profile is fetched from
 * the server by code, and the views and contact fields are filled from the reply; any other type
 * fills the views straight from intent extras. The detail request and the friend request are
 * signed the same way: parameters are collected as CSEntity entries in list, sorted by key,
 * joined, salted and hashed with MD5. Both go on a one-thread request queue whose replies reach
 * one shared listener, which tells them apart by the what code. canChat, recomputed after a detail
 * reply, decides what the action button does.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.components.prompt.Prompt;
import com.star.taxbaby.entity.CSEntity;
import com.star.taxbaby.entity.SwryDetailEntity;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.ImageLoaderHelper;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.PreferencesUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MingLuDetailActivity extends BaseActivity {
    private ImageView backImg;
    private ImageView imageView;
    private ImageLoaderHelper imageLoaderHelper;
    private TextView name, phone, gs, job, addTv,jyfwTv;
    /**
     * Contact fields start from intent extras. In the fetched-detail path, cellphone, imUserName,
     * identity and nameStr are overwritten by the reply, and addFriend and the chat intent read
     * whichever values are current.
     */
    private String token, dm, identity, imUserName, cellphone, gsStr, nameStr, jobStr;
    private RequestQueue requestQueue;
    /**
     * What codes passed with each queued request so onSucceed can tell a friend-request reply from
     * a detail reply.
     */
    private static final int NOHTTP_REGISTER = 1;
    private static final int NOHTTP_DETAIL = 2;
    /**
     * Key/value pairs for the sign of the request being built; setList appends to it and addFriend
     * starts a fresh one.
     */
    private List<CSEntity> list;
    private CSEntity csEntity;
    private String avatar;
    private SwryDetailEntity entity;
    private boolean canChat;
    private int type = 0;
    private String nsrlx, hymc;
    private View llJyfw, llNsrlx, llHymc;
    private TextView tvNsrlx, tvHymc;

    @Override
    protected void initView() {
        backImg = bindView(R.id.ming_lu_detail_back);
        imageView = bindView(R.id.ming_lu_detail_img);
        name = bindView(R.id.ming_lu_detail_name);
        phone = bindView(R.id.ming_lu_detail_phone);
        gs = bindView(R.id.ming_lu_detail_gs);
        job = bindView(R.id.ming_lu_detail_job);
        addTv = bindView(R.id.ming_lu_detail_add);
        jyfwTv = bindView(R.id.ming_lu_detail_around);
        llJyfw = bindView(R.id.ll_jyfw);
        llNsrlx = bindView(R.id.ll_nsrlx);
        llHymc = bindView(R.id.ll_hymc);
        tvNsrlx = bindView(R.id.ming_lu_detail_nsrlx);
        tvHymc = bindView(R.id.ming_lu_detail_hymc);
    }

    @Override
    protected void initData() {
        dm = getIntent().getStringExtra("dm");
        avatar = getIntent().getStringExtra("avatar");
        gsStr = getIntent().getStringExtra("gs");
        jobStr = getIntent().getStringExtra("job");
        nameStr = getIntent().getStringExtra("name");
        String jyfw = getIntent().getStringExtra("jyfw");
        cellphone = getIntent().getStringExtra("cellPhone");
        imUserName = getIntent().getStringExtra("imUserName");
        identity = getIntent().getStringExtra("identity");
        type = getIntent().getIntExtra("type", 0);
        token = PreferencesUtils.getSharePreStr(this, "token");
        nsrlx = getIntent().getStringExtra("nsrlx");
        hymc = getIntent().getStringExtra("hymc");
        // A queue with a thread count of one, so queued requests are handled one after another.
        requestQueue = NoHttp.newRequestQueue(1);
        list = new ArrayList<>();
        imageLoaderHelper = ImageLoaderHelper.getImageLoaderHelper();
        // Evaluated here from extras. In the type 0 path imUserName may still be null until the
        // detail reply, which computes this again.
        canChat = canChat();
        // Type 0 means only the code dm is known, so the profile is requested; MingLuListActivity
        // passes type 1 with every field as an extra.
        if (0 == type) {
            Request<String> entityRequest = NoHttp.createStringRequest
                    ("https://www.taxservice.example/SBB/client/taxagentCommonApp/findSwrDetailInfo", RequestMethod.POST);
            long timeStamp = DataUtils.getTimeStamp();
            // Each parameter goes both into list, for the sign, and into the request itself; the
            // two must hold the same keys and values or the hashed string no longer matches the
            // parameters sent.
            setList("token", token);
            setList("taxagent.swryDm", dm);
            setList("timestamp", timeStamp + "");
            entityRequest.add("token", token);
            entityRequest.add("taxagent.swryDm", dm);
            entityRequest.add("timestamp", timeStamp);
            llJyfw.setVisibility(View.GONE);
            // Keys sort by initial, with "#" after everything else and equal initials ordered by
            // nick. Because setList stores the key in both, this is plain string order here:
            // taxagent.swryDm, timestamp, token.
            Collections.sort(list, new Comparator<CSEntity>() {
                @Override
                public int compare(CSEntity lhs, CSEntity rhs) {
                    if (lhs.getInitial().equals(rhs.getInitial())) {
                        return lhs.getNick().compareTo(rhs.getNick());
                    } else {
                        if ("#".equals(lhs.getInitial())) {
                            return 1;
                        } else if ("#".equals(rhs.getInitial())) {
                            return -1;
                        }
                        return lhs.getInitial().compareTo(rhs.getInitial());
                    }
                }
            });
            // Builds key=value pairs joined by '&', e.g. "taxagent.swryDm=D&timestamp=T&token=K".
            // The substring drops the trailing '&' and needs at least one entry, which the three
            // setList calls above provide.
            String md5Str = "";
            for (CSEntity rp : list) {
                md5Str += rp.getInitial() + "=" + rp.getValue() + "&";
            }
            md5Str = md5Str.substring(0, md5Str.length() - 1);
            md5Str += "&__salt__=YOUR_SIGN_SALT";
            // The 32-character MD5 of the joined, salted string is sent as sign.
            entityRequest.add("sign", MD5.get32MD5Str(md5Str));
            requestQueue.add(NOHTTP_DETAIL, entityRequest, onResponseListener);
        } else {
            // Type 1: no request is made, the nsrlx and hymc rows are shown, and the avatar image
            // is never loaded.
            name.setText(nameStr);
            phone.setText(cellphone);
            gs.setText(gsStr);
            jyfwTv.setText(jyfw);
            job.setText(jobStr);
            llNsrlx.setVisibility(View.VISIBLE);
            llHymc.setVisibility(View.VISIBLE);
            tvHymc.setText(hymc);
            tvNsrlx.setText(nsrlx);
        }
        // The chat label is shown when canChat is true, the friend-request label otherwise; a
        // detail reply sets the label again.
        addTv.setText(canChat ? "发送消息" : "添加好友");
    }

    private boolean canChat() {
        // Because && binds tighter than ||, this is true when imUserName is set and the stored
        // post equals "8", or when friendMap holds an entry for imUserName.
        return imUserName != null && "8".equals(PreferencesUtils.getSharePreStr(this, "post")) || SessionStorage.storage().friendMap().get(imUserName) != null;
    }

    /**
     * Stores the key in all three name slots so the sort comparators order entries by key alone.
     * The csEntity field only ever holds the last entry built.
     */
    private void setList(String initial, String value) {
        csEntity = new CSEntity();
        csEntity.setNick(initial);
        csEntity.setInitial(initial);
        csEntity.setWholePy(initial);
        csEntity.setValue(value);
        list.add(csEntity);
    }

    private void addFriend() {
        // Fresh list so the detail request's pairs do not enter this sign.
        list = new ArrayList<>();
        Request<String> entityRequest = NoHttp.createStringRequest
                ("https://www.taxservice.example/SBB/client/imApp/applyFriend", RequestMethod.POST);
        try {
            // Prefers the IM user name as the target; with none, the cellphone from extras or from
            // the detail reply is sent instead. Any exception while adding also falls back to
            // cellphone.
            if (!TextUtils.isEmpty(imUserName)) {
                entityRequest.add("imUserName", imUserName);
                setList("imUserName", imUserName);
            } else {
                entityRequest.add("cellphone", cellphone);
                setList("cellphone", cellphone);
            }
        } catch (Exception e) {
            entityRequest.add("cellphone", cellphone);
            setList("cellphone", cellphone);
        }
        long timeStamp = DataUtils.getTimeStamp();
        setList("token", token);
        setList("identity", identity);
        setList("timestamp", timeStamp + "");
        entityRequest.add("token", token);
        entityRequest.add("identity", identity);
        entityRequest.add("timestamp", String.valueOf(timeStamp));
        // Sorted keys come out as cellphone, identity, timestamp, token, or as identity,
        // imUserName, timestamp, token.
        Collections.sort(list, new Comparator<CSEntity>() {
            @Override
            public int compare(CSEntity lhs, CSEntity rhs) {
                if (lhs.getInitial().equals(rhs.getInitial())) {
                    return lhs.getNick().compareTo(rhs.getNick());
                } else {
                    if ("#".equals(lhs.getInitial())) {
                        return 1;
                    } else if ("#".equals(rhs.getInitial())) {
                        return -1;
                    }
                    return lhs.getInitial().compareTo(rhs.getInitial());
                }
            }
        });
        String md5Str = "";
        for (CSEntity rp : list) {
            md5Str += rp.getInitial() + "=" + rp.getValue() + "&";
        }
        md5Str = md5Str.substring(0, md5Str.length() - 1);
        md5Str += "&__salt__=YOUR_SIGN_SALT";
        entityRequest.add("sign", MD5.get32MD5Str(md5Str));
        // The reply's message field is shown as a toast by onSucceed.
        requestQueue.add(NOHTTP_REGISTER, entityRequest, onResponseListener);
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(view -> finish());
        // canChat is known only after initData (and, for staff, after their detail), so it is
        // checked at click time.
        addTv.setOnClickListener(view -> {
            // Not yet chattable: a confirm dialog whose yes button sends the friend request.
            if (!canChat) {
                Prompt.with(MingLuDetailActivity.this)
                        .message("向" + nameStr + "申请好友？")
                        .yes(context -> addFriend(), R.mipmap.img_sq)
                        .no(R.mipmap.img_qx)
                        .show();

            } else {
                // The chat screen gets avatar and gs from the launching intent, not from the
                // detail reply.
                Intent intent = new Intent(MingLuDetailActivity.this, ChatActivity.class);
                intent.putExtra("userName", imUserName);
                intent.putExtra("name", nameStr);
                intent.putExtra("avatar", getIntent().getStringExtra("avatar"));
                intent.putExtra("gs", getIntent().getStringExtra("gs"));
                startActivity(intent);
            }
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_ming_lu_detail;
    }

    private OnResponseListener<String> onResponseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Friend-request reply: only its message field is shown.
            if (NOHTTP_REGISTER == what) {
                try {
                    JSONObject jsonObject = new JSONObject(response.get());
                    String msg = jsonObject.optString("message");
                    Toast.makeText(MingLuDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (NOHTTP_DETAIL == what) {
                entity = new SwryDetailEntity();
                Gson gson = new Gson();
                // The SwryDetailEntity created above is replaced at once by the parsed one.
                entity = gson.fromJson(response.get(), SwryDetailEntity.class);
                // A false result shows the server message and leaves the views and contact fields
                // unchanged.
                if (!entity.isResult()) {
                    Toast.makeText(MingLuDetailActivity.this, entity.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The avatar path is appended to the image endpoint only when non-empty; otherwise
                // the image view keeps whatever the layout gives it.
                if (!TextUtils.isEmpty(entity.getData().getAvatar())) {
                    imageLoaderHelper.loadImage("https://www.taxservice.example/SBB/client/common/viewImage?path=" + entity.getData().getAvatar(), imageView);
                }
                name.setText(entity.getData().getSwryMc());
                phone.setText(entity.getData().getCellphone());
                gs.setText(entity.getData().getSwjgMc());
                job.setText(entity.getData().getPost());
                // These overwrite the extras so that addFriend, canChat and the chat intent use
                // the server's values.
                cellphone = entity.getData().getCellphone();
                imUserName = entity.getData().getImUsername();
                identity = entity.getData().getIdentity();
                nameStr = entity.getData().getSwryMc();
                // Recomputed now that imUserName comes from the reply.
                canChat = canChat();
                addTv.setText(canChat ? "发送消息" : "添加好友");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response.get());
                    String msg = jsonObject.optString("message");
                    Toast.makeText(MingLuDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {

        }

        @Override
        public void onFinish(int what) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, so result 11 from any activity
        // started here sends the friend request.
        switch (resultCode) {
            case 11:
                addFriend();
                break;
        }
    }
}
