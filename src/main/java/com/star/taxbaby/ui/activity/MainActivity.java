/*
 * Main tabbed screen. It builds four tabs backed by fragments and registers itself as the XMPP
 * listener each time it starts. processStanza decodes each Base64 JSON message body into a Msg.
 * getChatData or getGroupChatData stores that Msg through a MessageParams chain, updateSession
 * writes the session row and its unread mark, and the message is then posted on EventBus. initData
 * must run before stanzas arrive, because it creates the DAOs and sets the userid that
 * processStanza compares against. On start it also asks the server for the current version and can
 * force an APK download and install.
 */
package com.star.taxbaby.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.base.BaseApplication;
import com.star.taxbaby.base.MessageStorage;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.base.context.MessageStatusContext;
import com.star.taxbaby.db.ChatMsgDao;
import com.star.taxbaby.db.GroupMsg;
import com.star.taxbaby.db.Msg;
import com.star.taxbaby.db.Session;
import com.star.taxbaby.db.SessionDao;
import com.star.taxbaby.entity.CheckVersionEntity;
import com.star.taxbaby.entity.PushMessage;
import com.star.taxbaby.notification.NotificationUtil;
import com.star.taxbaby.receiver.NotificationReceiver;
import com.star.taxbaby.service.MessageParams;
import com.star.taxbaby.ui.fragment.MainBookFragment;
import com.star.taxbaby.ui.fragment.MainMessageFragment;
import com.star.taxbaby.ui.fragment.MainPersonFragment;
import com.star.taxbaby.ui.fragment.MainTaxFragment;
import com.star.taxbaby.ui.fragment.MainWorkFragment;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.xmpp.XMPPConnectionManager;
import com.star.taxbaby.xmpp.XMPPMessageListener;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jxmpp.jid.EntityBareJid;

public class MainActivity extends BaseActivity implements XMPPMessageListener {
    private String userName="";
    private TabHost tabHost;
    private FragmentManager manager;
    /**
     * Used only in initTabs, to commit the four tab fragments in one transaction.
     */
    private FragmentTransaction tran;
    private String loginType;
    private SessionDao sessionDao;
    private ChatMsgDao msgDao;
    private String token;
    /**
     * Copied from userName in initData. Each incoming message's recipient local part is compared
     * with this value.
     */
    private String userid;
    private ProgressDialog progressDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        tabHost = bindView(android.R.id.tabhost);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so this activity is handed to XMPPConnectionManager again each
        // time the screen becomes visible.
        XMPPConnectionManager.listen(this);
    }

    private void getChatData(Msg msg) {
        String jid = msg.getJid();
        Log.i("======接受到的mlmsg",msg.getMlmsg()+"---");
        // The chain is built from the message and keyed to the sender jid, persisted through
        // msgDao and turned into a session labelled with the sender's nickname. The Msg is posted
        // only after the session row is saved.
        updateSession(MessageParams.withMessage(msg).reverse().receiveFor(jid).persist(msgDao).handle()
                .toSession(), msg.getNickname());
        EventBus.getDefault().post(msg);
    }

    private void getGroupChatData(Msg msg,String chatRoomId) {
        // Same chain as one-to-one chat, but keyed to the room id and marked for group use by
        // forGroup().
        MessageParams messageParams = MessageParams.withMessage(msg).reverse()
                .receiveFor(chatRoomId)
                .persist(msgDao)
                .handle()
                .forGroup();

        // Group subscribers receive this GroupMsg wrapper carrying the room id, not the plain Msg.
        GroupMsg groupMsg = new GroupMsg(msg);
        groupMsg.setGroupId(chatRoomId);
        // For a known room, the name comes from RoomStore and the session update and post happen
        // at once. Otherwise both wait inside the success callback of the room-name request, so
        // they do not happen if that request never succeeds.
        if (MessageStorage.RoomStore.knownRoom(chatRoomId)) {
            updateSession(messageParams.toSession(), MessageStorage.RoomStore.getName(chatRoomId));
            EventBus.getDefault().post(groupMsg);
        } else {
            //初始化聊天室的名称信息
            if (chatRoomId != null) {
                Map<String, String> params = new HashMap<>();
                params.put("roomId", chatRoomId);
                NoHttpRequestManager.addRequest(NoHttpRequestResultHandler.GROUP_NAME, "https://www.service.example/SBB/client/imApp/findRoomNameById", params)
                        .success(response -> {
                    // The response body is parsed as a generic Map and given to
                    // RoomStore.recognizeRoom, whose returned name labels the session.
                    String roomName = MessageStorage.RoomStore.recognizeRoom(chatRoomId, new Gson().fromJson(response.get(), Map.class));
                    updateSession(messageParams.toSession(), roomName);
                    EventBus.getDefault().post(groupMsg);
                });
            }
        }
    }

    private void updateSession(Session session, String nickName) {
        // 正在查看的聊天不计未读
        Activity current = BaseApplication.currentActivity();
        // The unread mark is skipped only when the foreground activity is a ChatActivity already
        // showing this peer. For example, while chatting with "alice", a message from "alice" is
        // not marked, but one from "bob" is.
        if (!(current instanceof ChatActivity && session.getTo().equals(((ChatActivity) current).getReceiveName())))
            MessageStatusContext.update(session.getTo());
        // The nickname is set after the unread handling and just before the save, so the stored
        // row carries it.
        session.setNickName(nickName);
        sessionDao.save(session);
    }

    private void getServerVersion() {
        // The callback runs on the UI thread because it may build a dialog. The dialog appears
        // only when result is true, data is present, forceFlag is 1 and the server version is
        // higher than the installed one. For example, server 12 against installed 11 shows it,
        // while 12 against 12 does nothing.
        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(NoHttpRequestResultHandler.CHECK_VERSION)
                .url("https://www.service.example/SBB/client/common/getCurrentVersion")
                .withParam("appType", "android")
                .build())
                .runOnUI().success(response -> {
            CheckVersionEntity entity = new Gson().fromJson(response.get(), CheckVersionEntity.class);
            if (entity.result && entity.data != null && entity.data.forceFlag == 1) {
                // Returns -1 if the package lookup fails, so any server version of 0 or more then
                // counts as newer.
                int versionCode = getVersionCode(this);
                if (entity.data.version > versionCode) {
                    View updateView = LayoutInflater.from(this).inflate(R.layout.dialog_update, null, false);
                    ((TextView) updateView.findViewById(R.id.tv_content)).setText(entity.data.content);
                    TextView btnUpdate = updateView.findViewById(R.id.btn_update);
                    btnUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Write permission is requested before downloading. Denying it closes
                            // this activity rather than leaving the dialog open.
                            AndPermission.with(MainActivity.this)
                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .onGranted(p -> {
                                        downloadApk(entity.data.version, btnUpdate);
                                    })
                                    .onDenied(p -> {
                                        finish();
                                    })
                                    .start();

                        }
                    });
                    // setCancelable(false) means back presses and outside taps cannot dismiss the
                    // dialog, so the user must update or deny the permission.
                    new AlertDialog.Builder(this).setView(updateView).setCancelable(false).show();
                }
            }
        });
    }

    private void downloadApk(int version, TextView textView) {
        // The file is saved as apk/sbb.apk under the external cache directory. The version number
        // picks which build the server returns.
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest("https://www.service.example/SBB/client/common/downloadApk?version=" + version
                , getExternalCacheDir().getAbsolutePath() + "/apk", "sbb.apk", true, true);
        // 7030 is the request's what code, passed back to each listener callback.
        NoHttp.getDownloadQueueInstance().add(7030, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                Toast.makeText(MainActivity.this, "税宝宝新版本下载失败", Toast.LENGTH_SHORT).show();
                // Re-enabling the button after a failure lets the user tap again to retry.
                textView.setEnabled(true);
                textView.setText("立即更新");
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                // The button is disabled while downloading so repeated taps cannot start a second
                // download.
                textView.setEnabled(false);
                textView.setText("正在下载");
            }

            @Override
            public void onProgress(int what, int progress, long downCount, long allCount) {
                System.out.println("progress:" + progress);
            }

            @Override
            public void onFinish(int what, String filePath) {
                File apkFile = new File(filePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(MainActivity.this, "com.star.taxbaby.fileprovider", apkFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    uri = Uri.fromFile(apkFile);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                }
                MainActivity.this.startActivity(intent);
                // The activity finishes once the installer has been launched.
                MainActivity.this.finish();
            }

            @Override
            public void onCancel(int what) {

            }
        });
    }

    /**
     * Reads versionCode from PackageManager for the given context's own package, or returns -1 if
     * the lookup throws NameNotFoundException.
     */
    public static int getVersionCode(Context ctx) {
        String packageName = ctx.getPackageName();
        PackageInfo pi = null;
        int versioncode = -1;
        try {
            pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
            versioncode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;

    }

    @Override
    protected void initData() {
        // Pairs with the unregister in onDestroy. Registration is what lets onEventMainThread
        // receive the logout string.
        EventBus.getDefault().register(this);

        loginType = PreferencesUtils.getSharePreStr(this, "loginType");
        userName=PreferencesUtils.getSharePreStr(this, "userName");

        token=PreferencesUtils.getSharePreStr(this,"token");

        sessionDao=new SessionDao(this);
        msgDao=new ChatMsgDao(this);

        userid=userName;
        //全局存储用户信息
        SessionStorage.storage().setUserName(PreferencesUtils.getSharePreStr(this, "nickName"));
        SessionStorage.storage().setToken(token);
        SessionStorage.storage().setUserId(userid);
        XMPPConnectionManager.initialize();
        // The push message that launched the activity is read from the intent extra and handed to
        // NotificationUtil.
        NotificationUtil.handleNotification(this, (PushMessage) getIntent().getSerializableExtra(NotificationReceiver.EXTRA_PUSH_MESSAGE));
        initTabs();
        getServerVersion();

    }


    @Override
    protected void initListener() {
        // TabHost only switches which content is visible, so the book fragment gets no lifecycle
        // call of its own. onResume is therefore invoked directly each time its tab is selected.
        tabHost.setOnTabChangedListener(s -> {
            if ("main_tab_book".equals(s)) {
                // Finds the fragment that initTabs placed into the book tab's container.
                Fragment fragment = manager.findFragmentById(R.id.main_tab_book);
                if (fragment instanceof MainBookFragment) {
                    ((MainBookFragment) fragment).onResume();
                }
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        // Any "logout" string posted on EventBus closes this screen. Other strings are ignored.
        if ("logout".equals(msg)) {
            System.out.println(msg);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit. For example, a press at 0 ms shows the toast
            // and a press at 1500 ms exits, but a press at 2500 ms only shows the toast again and
            // resets the timer. Because exitTime starts at 0, the first press always shows the
            // toast.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit ends the whole process, not only this activity.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTabs(){
        tabHost.setup();
        // The tag "main_tab_book" is the one initListener checks for.
        TabHost.TabSpec tab1 = tabHost.newTabSpec("main_tab_message");
        tab1.setIndicator(getLayoutInflater().inflate(R.layout.tab_message, null));
        tab1.setContent(R.id.main_tab_message);
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec("main_tab_book");
        tab2.setIndicator(getLayoutInflater().inflate(R.layout.tab_book, null));
        tab2.setContent(R.id.main_tab_book);
        tabHost.addTab(tab2);

        TabHost.TabSpec tab3 = tabHost.newTabSpec("main_tab_three");
        // A loginType of "nsr" selects the tax indicator here and MainTaxFragment below. Any other
        // value, including empty, selects the work variant.
        tab3.setIndicator("nsr".equals(loginType) ? getLayoutInflater().inflate(R.layout.tab_tax, null) : getLayoutInflater().inflate(R.layout.tab_work, null));
        tab3.setContent(R.id.main_tab_three);
        tabHost.addTab(tab3);

        TabHost.TabSpec tab4 = tabHost.newTabSpec("person");
        tab4.setIndicator(getLayoutInflater().inflate(R.layout.tab_person, null));
        tab4.setContent(R.id.main_tab_person);
        tabHost.addTab(tab4);

        manager = getSupportFragmentManager();
        // All four fragments replace their tab containers in a single commit.
        tran = manager.beginTransaction();
        tran.replace(R.id.main_tab_message, new MainMessageFragment());
        tran.replace(R.id.main_tab_book, new MainBookFragment());
        tran.replace(R.id.main_tab_three, "nsr".equals(loginType) ? new MainTaxFragment() : new MainWorkFragment());
        tran.replace(R.id.main_tab_person, new MainPersonFragment());
        tran.commit();
    }
    public TabHost getTabHost() {
        return tabHost;
    }
    /**
     * Left empty; incoming traffic is handled in processStanza instead.
     */
    @Override
    public void newIncomingMessage(EntityBareJid entityBareJid, Message message, Chat chat) {

    }

    @Override
    public void newOutgoingMessage(EntityBareJid entityBareJid, Message message, Chat chat) {
        Log.e("===单聊", "发送成功了！》》》》" + message);
    }


    @Override
    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException,
            SmackException.NotLoggedInException {
        // Delivery receipts are checked first and posted as DeliveryReceipt, with nothing else
        // done for them.
        if (stanza instanceof Message) {
            Message message = (Message) stanza;
            if (message.hasExtension("received", "urn:xmpp:receipts")) {
                DeliveryReceipt receipt = DeliveryReceipt.from(message);
                EventBus.getDefault().post(receipt);
                return;
            }
            if (message.getBody() != null) {
                // The body is Base64-decoded and parsed as Msg JSON. Messages of type "delme" are
                // dropped before anything is stored.
                String body = new String(Base64.decode(message.getBody(), Base64.NO_WRAP));
                Msg m = new Gson().fromJson(body, Msg.class);
                if ("delme".equals(m.getType())) {
                    Log.e("=====过滤无效类型", body);
                    return;
                }
                // The stanza id becomes the message uuid.
                m.setUuid(message.getStanzaId());
                // Only messages addressed to this user are stored. String.valueOf turns a missing
                // local part into "null", which does not match a normal userid.
                if (userid.equals(String.valueOf(message.getTo().getLocalpartOrNull()))) {
                    // A system notification flagged 1 also sends a read request, whose success
                    // handler does nothing.
                    if(m.getSystemNotification()==1) {
                        NoHttpRequestManager.addRequest(RequestParams.builder()
                                .what(49)
                                .url("https://www.service.example/SBB/client/imApp/readSystemMessage")
                                .withParam("id", m.getMessagePushDetailId())
                                .withIdentity()
                                .build())
                                .runOnUI().success(response -> {
                        });
                    }

                    if (message.getType().equals(Message.Type.chat)) {
                        Log.e("=====接收到的单聊消息", body);
                        getChatData(m);
                    } else if (message.getType().equals(Message.Type.groupchat)) {
                        // For group chat, the local part of the sender address is the room id
                        // passed to getGroupChatData.
                        String from = message.getFrom().getLocalpartOrNull().toString();
                        // Messages whose jid equals this user are skipped, so the user's own group
                        // messages echoed back by the room are not stored again.
                        if (!m.getJid().equals(userid)) {
                            Log.e("=====接收到的群聊消息", body);


                            getGroupChatData(m,from);
                        }
                    }
                }
            }
            // This check runs for every Message, whether or not it had a body or was addressed to
            // this user.
            if (message.getType().equals(Message.Type.error)) {
                // runOnUiThread makes the Toast appear on the main thread whichever thread calls
                // processStanza.
                runOnUiThread(() -> {
                    Log.i("==发送错误！",message.getError().toString());
                    Toast.makeText(MainActivity.this, "发送错误！" + message.getError().toString(), Toast.LENGTH_SHORT).show();
                });
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 1 with resultCode 1 opens a one-to-one chat, using the peer, title and
        // avatar extras returned by the finished activity.
        if(requestCode==1&&resultCode==1){
            ChatActivity.startC2CChat(this,data.getStringExtra("INTENT_DATA"),data.getStringExtra("CHART_TITLE"),data.getStringExtra("CHART_AVATAR"));
        }
    }

}
