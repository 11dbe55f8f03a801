/*
 * onCreate starts the app's libraries: map, HTTP, image loading, utilities, session storage, crash
 * reporting, cloud push and IM. It then registers a UIKit handler that opens ChatActivity. The app
 * is also the default UserSessionStatusListener. The static accessors reach the shared instance
 * through XMPPConnectionManager, and listenSession replaces the single listener that the IM
 * force-offline callback notifies. Its own disconnect handling clears preferences, closes the XMPP
 * connection, logs out of IM, posts "logout" on EventBus and restarts at StartActivity in a fresh
 * task.
 */
package com.star.taxbaby.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.star.taxbaby.entity.BookFriendEntity;
import com.star.taxbaby.ui.activity.ChatActivity;
import com.star.taxbaby.ui.activity.StartActivity;
import com.star.taxbaby.util.EmptyHolder;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.xmpp.XMPPConnectionManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.session.SessionWrapper;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;

import uikit.BaseUIKitConfigs;
import uikit.IMEventListener;
import uikit.TUIKit;
import uikit.business.session.model.SessionInfo;
import uikit.operation.message.UIKitRequest;
import uikit.operation.message.UIKitRequestDispatcher;

public class BaseApplication extends Application implements UserSessionStatusListener {
    public static final int SDKAPPID = 0; // IM AppId

    /**
     * Read and written only through getCurrentActivity and setCurrentActivity in this class; the
     * static currentActivity() asks XMPPConnectionManager instead.
     */
    private Activity currentActivity;
    /**
     * Starts as this application, so until listenSession(listener) is called, session events go to
     * the handlers below.
     */
    private UserSessionStatusListener sessionStatusListener = this;

    /**
     * These static accessors delegate to XMPPConnectionManager, whose context is set at the start
     * of onCreate, so they are meant to be used after the application has been created.
     */
    public static Context getContext() {
        return XMPPConnectionManager.getContext();
    }

    public static SessionStorage sessionStorage() {
        return SessionStorage.storage();
    }

    public static Activity currentActivity() {
        return XMPPConnectionManager.currentActivity();
    }

    public static void listenSession() {
        listenSession(XMPPConnectionManager.getSharedContext());
    }

    /**
     * Only one listener is kept; setting a new one replaces the previous one. The no-argument form
     * makes the shared application its own listener, as it is until another is set.
     */
    public static void listenSession(UserSessionStatusListener listener) {
        XMPPConnectionManager.getSharedContext().sessionStatusListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before every other init step, so anything started below that goes through
        // XMPPConnectionManager can already reach the application.
        XMPPConnectionManager.getInstance().setContext(this);
        // 初始化地图
        SDKInitializer.initialize(getApplicationContext());
        // 初始化NoHttp
        NoHttp.initialize(this);
        // 初始化图片加载库
        Fresco.initialize(getApplicationContext());
        // 初始化工具库（通知点击时判断前台与页面栈）
        Utils.init(this);
        // 初始化Session
        SessionStorage.storage().initialize(this);
        // 初始化bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // 初始化云推送
        initCloudChannel(this);
        // 初始化IM
        initIM();
        // 会话请求 start_chat 打开聊天界面
        UIKitRequestDispatcher.getInstance().registerHandler("model_session", this::startChat);
    }

    /**
     * Handles UIKit "model_session" requests. Only the "start_chat" action opens a chat; every
     * other action is ignored, and null is returned in both cases. The request payload must be a
     * SessionInfo.
     */
    private Object startChat(UIKitRequest request) {
        if (!"start_chat".equals(request.getAction()))
            return null;
        SessionInfo session = (SessionInfo) request.getRequest();
        Intent intent = new Intent(this, ChatActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userName", session.getPeer());
        intent.putExtra("name", session.getTitle());
        intent.putExtra("group", session.isGroup());
        // For groups the peer id is also passed as "room", so the chat screen gets it under both
        // "userName" and "room".
        if (session.isGroup())
            intent.putExtra("room", session.getPeer());
        startActivity(intent);
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the secondary dex files are loaded before onCreate
        // runs code that may live in them.
        MultiDex.install(this);
    }


    /**
     * When the application is its own session listener, login and logout are accepted and ignored;
     * a lost session (invalid token, forced offline) ends it as logging out does.
     */
    @Override
    public void onLogin(Context context, Response<String> response, BookFriendEntity entities) {

    }

    @Override
    public void onLogout(Context context) {

    }

    /**
     * Clears stored preferences first, so a restart finds no saved login. The IM logout callbacks
     * ignore both outcomes, so the remaining steps run without waiting for it.
     */
    @Override
    public void onUserSocketDisconnected(Context context, String message) {
        PreferencesUtils.clearSharePre(this);
        XMPPConnectionManager.closeConnection();
        // 与退出登录一样登出 IM
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
        EventBus.getDefault().post("logout");
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so the user cannot
        // navigate back into screens of the ended session.
        startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Returns whatever listenSession last set, or this application by default; onForceOffline
     * routes through it.
     */
    public UserSessionStatusListener sessionStatusListener() {
        return sessionStatusListener;
    }

    /**
     * 初始化云推送并注册
     */
    private void initCloudChannel(Context applicationContext) {
        // Must run before getCloudPushService and register.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("BaseApplication", "init cloudchannel success");
                // Once registration succeeds, the stored userName is bound as the push account;
                // binding is skipped only when the stored value is the empty string.
                final CloudPushService pushService = PushServiceFactory.getCloudPushService();
                String userName = PreferencesUtils.getSharePreStr(applicationContext, "userName");
                if (!"".equals(userName)) {
                    pushService.bindAccount(userName, EmptyHolder.COMMON_CALLBACK);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d("BaseApplication", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    private void initIM() {
        // Only the main process initializes TUIKit, so other processes of the app skip IM setup
        // entirely. The two printed values are milliseconds for init alone and for init plus
        // customConfig.
        if (SessionWrapper.isMainProcess(getApplicationContext())) {
            long t1 = System.currentTimeMillis();
            TUIKit.init(this, SDKAPPID, BaseUIKitConfigs.getDefaultConfigs());
            long t2 = System.currentTimeMillis();
            System.out.println(">>>>>>>>>>>>>>>>>>" + (t2 - t1));
            customConfig();
            long t3 = System.currentTimeMillis();
            System.out.println(">>>>>>>>>>>>>>>>>>" + (t3 - t1));
        }
    }

    private void customConfig() {
        if (null == TUIKit.getBaseConfigs()) {//如果未初始化，则直接返回
            return;
        }
        //监听到被踢下线后给出提示
        TUIKit.getBaseConfigs().setIMEventListener(new IMEventListener() {
            @Override
            public void onForceOffline() {
                // A forced logout is passed on to the session listener as a socket disconnect with
                // a "logged in on another device" message.
                XMPPConnectionManager.getSharedContext().sessionStatusListener()
                        .onUserSocketDisconnected(BaseApplication.getContext(), "您的账号已在其它终端登录");
            }
        });
    }

}
