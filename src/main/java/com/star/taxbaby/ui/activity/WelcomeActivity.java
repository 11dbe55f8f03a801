/*
 * Runs the splash screen, which picks the next screen and, for a saved session, logs in again.
 * Setup clears shown notifications, asks for a start-page ad, checks the storage permission and
 * starts a three-second countdown. The countdown's end or the skip button posts MESSAGE_INTENT to
 * the handler. The handler sends a logged-out user to StartActivity; for a saved login it binds
 * the push account and sends a login request. The response, split by request id, is written to
 * preferences, then an IM login runs before MainActivity opens. onDestroy cancels the timer, drops
 * the handler and stops the queue so late callbacks do nothing.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.AdListEntiity;
import com.star.taxbaby.entity.AgentLoginEntity;
import com.star.taxbaby.entity.CustomerLoginEntity;
import com.star.taxbaby.notification.RKNotificationManager;
import com.star.taxbaby.receiver.NotificationReceiver;
import com.star.taxbaby.util.EmptyHolder;
import com.star.taxbaby.util.ImageLoaderHelper;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity implements OnResponseListener<String> {

    /**
     * Request ids for the queue: onSucceed uses them to choose the taxpayer or the agent entity
     * class.
     */
    private static final int NOHTTP_NSR = 1;
    private static final int NOHTTP_SWRY = 2;
    private RelativeLayout rootView;
    private ImageView adImage;
    private TextView btnNext;

    /**
     * The countdown lasts 3000 ms and ticks once per 1000 ms.
     */
    private static final long DELAY_TIME = 3 * 1000;
    private static final long TICK_TIME = 1 * 1000;
    /**
     * The only message the handler acts on; the countdown, the skip button and refreshTimerTask
     * all post it.
     */
    private static final int MESSAGE_INTENT = 1001;

    private ImageLoaderHelper imageLoaderHelper;
    private KProgressHUD progressHUD;

    /**
     * Created in initData and stopped in onDestroy, so login requests must be queued between the
     * two.
     */
    private RequestQueue requestQueue;

    @Override
    protected int getLayout() {
        return R.layout.welcome;
    }

    @Override
    protected void initView() {
        rootView = findViewById(R.id.rootView);
        adImage = findViewById(R.id.adImage);
        btnNext = findViewById(R.id.btnNext);
        // The HUD can't be cancelled by the user; only the login callbacks dismiss it.
        progressHUD = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false).setLabel("登录中").setAnimationSpeed(2).setDimAmount(0.5f);
    }


    @Override
    protected void initData() {
        // NOHTTP_NSR is also passed as the queue's thread pool size, so changing that constant
        // changes concurrency as well as the request id.
        requestQueue = NoHttp.newRequestQueue(NOHTTP_NSR);
        // Clears every notification the manager has shown, since the app is now opening.
        RKNotificationManager.getInstance(getApplicationContext()).cancelAll();

        getAdList();

        // The handler must exist before the timer starts or the skip button (wired in
        // initListener, which runs first) is pressed, because both post MESSAGE_INTENT to it.
        initHandler();

        initView();

        timer = new CountDownTimer(DELAY_TIME, TICK_TIME) {
            @Override
            public void onTick(long millis) {
                // Integer division cuts the remainder, so a tick at 2999 ms shows 2.
                btnNext.setText((millis / 1000) + "秒跳过");
            }

            @Override
            public void onFinish() {
                // onDestroy sets handler to null, so a countdown that ends after the activity is
                // gone posts nothing.
                if (handler == null)
                    return;
                Message message = new Message();
                message.what = MESSAGE_INTENT;
                handler.sendMessage(message);
            }
        }.start();

        checkStoragePermission();

        imageLoaderHelper = ImageLoaderHelper.getImageLoaderHelper();
    }

    @Override
    protected void initListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops onFinish from posting a second MESSAGE_INTENT after the
                // tap.
                timer.cancel();
                Message message = new Message();
                message.what = MESSAGE_INTENT;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * Binds push before login so the device is tied to the saved user name even if login fails
     * later; a saved login is replayed only when isLogin is true.
     */
    private void init() {
        initPush();
        if (!PreferencesUtils.getSharePreBoolean(this, "isLogin"))
            return;
        login();
    }

    private void login() {
        if (progressHUD != null && !progressHUD.isShowing())
            progressHUD.show();
        // A WeChat login is replayed by its union id.
        String unionId = PreferencesUtils.getSharePreStr(this, "unionId");
        // An empty unionId picks the phone and password endpoint; any other value picks the WeChat
        // one. Both get the same parameter set.
        Request<String> request = NoHttp.createStringRequest(unionId.isEmpty() ? "https://www.service-host.example/SBB/client/systemCommonApp/login"
                : "https://www.service-host.example/SBB/client/taxpayerCommonApp/loginByWechat", RequestMethod.POST);
        request.add("customer.unionId", unionId);
        request.add("cellphone", PreferencesUtils.getSharePreStr(WelcomeActivity.this, "loginName"));
        request.add("appType", "android");
        // The password is stored as the MD5 hex the server takes, and sent as stored.
        request.add("password", PreferencesUtils.getSharePreStr(this, "loginPassword"));
        request.add("identity",
                "nsr".equals(PreferencesUtils.getSharePreStr(this, "loginType")) ? "taxpayer" : "taxagent");
        // The queue "what" decides which entity class onSucceed parses. Only loginType "nsr" uses
        // NOHTTP_NSR; any other value, including an empty one, is sent as "taxagent" and parsed as
        // AgentLoginEntity.
        requestQueue.add("nsr".equals(
                PreferencesUtils.getSharePreStr(this, "loginType")) ? NOHTTP_NSR : NOHTTP_SWRY,
                request, this);
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        // On a true result every saved field is overwritten with the server's values and loginType
        // is set again, so the next start builds the same ad type and login request. The IM login
        // is skipped when the IM SDK already reports a logged-in user.
        if (what == NOHTTP_NSR) {
            CustomerLoginEntity entiity = new Gson().fromJson(response.get(), CustomerLoginEntity.class);
            if (entiity.isResult()) {
                PreferencesUtils.putSharePre(this, "loginResponse", response.get());
                PreferencesUtils.putSharePre(this, "token", entiity.getData().getToken());
                PreferencesUtils.putSharePre(this, "identityCard", entiity.getData().getIdentityCard());
                PreferencesUtils.putSharePre(this, "nsrsbh", entiity.getData().getNsrsbh());
                PreferencesUtils.putSharePre(this, "rylx", entiity.getData().getRylx());
                PreferencesUtils.putSharePre(this, "userName", entiity.getData().getImUsername());
                PreferencesUtils.putSharePre(this, "nickName", entiity.getData().getNickname());
                PreferencesUtils.putSharePre(this, "realName", entiity.getData().getRealname());
                PreferencesUtils.putSharePre(this, "isLogin", true);
                PreferencesUtils.putSharePre(this, "name", entiity.getData().getNickname());
                PreferencesUtils.putSharePre(this, "loginType", "nsr");
                PreferencesUtils.putSharePre(this, "avatar", entiity.getData().getAvatar());
                PreferencesUtils.putSharePre(this, "userSig", entiity.getData().getUserSig());
                if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser()))
                    loginIm(entiity.getData().getImUsername(), entiity.getData().getUserSig());
                else
                    loginSuccess();
            } else {
                // A rejected login wipes all saved preferences, so isLogin reads false and the
                // next start goes straight to the login screen.
                PreferencesUtils.clearSharePre(this);
                if (progressHUD != null) progressHUD.dismiss();
                runOnUiThread(this::toLogin);
            }
        } else if (what == NOHTTP_SWRY) {
            // Agent data is saved under a partly different key set than the taxpayer branch
            // (identity and post in place of identityCard, nsrsbh and names), and its display name
            // comes from getSwryMc.
            AgentLoginEntity entiity = new Gson().fromJson(response.get(), AgentLoginEntity.class);
            if (entiity.isResult()) {
                PreferencesUtils.putSharePre(this, "loginResponse", response.get());
                PreferencesUtils.putSharePre(this, "token", entiity.getData().getToken());
                PreferencesUtils.putSharePre(this, "userName", entiity.getData().getImUsername());
                PreferencesUtils.putSharePre(this, "isLogin", true);
                PreferencesUtils.putSharePre(this, "name", entiity.getData().getSwryMc());
                PreferencesUtils.putSharePre(this, "loginType", "swry");
                PreferencesUtils.putSharePre(this, "avatar", entiity.getData().getAvatar());
                PreferencesUtils.putSharePre(this, "identity", entiity.getData().getIdentity());
                PreferencesUtils.putSharePre(this, "post", entiity.getData().getPost());
                PreferencesUtils.putSharePre(this, "userSig", entiity.getData().getUserSig());
                if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser()))
                    loginIm(entiity.getData().getImUsername(), entiity.getData().getUserSig());
                else
                    loginSuccess();
            } else {
                PreferencesUtils.clearSharePre(this);
                if (progressHUD != null) progressHUD.dismiss();
                runOnUiThread(this::toLogin);
            }
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        // A network failure keeps the saved login, so the next start replays it again.
        if (progressHUD != null) progressHUD.dismiss();
        runOnUiThread(this::toLogin);
    }

    @Override
    public void onFinish(int what) {

    }

    /**
     * Both the error and the success callback call loginSuccess, so a failed IM login still opens
     * the main screen.
     */
    private void loginIm(String userName, String sig) {
        TIMManager.getInstance().login(userName,
                sig, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        loginSuccess();
                    }

                    @Override
                    public void onSuccess() {
                        loginSuccess();
                    }
                });
    }

    /**
     * runOnUiThread posts the screen change to the UI thread whichever thread this callback runs
     * on.
     */
    private void loginSuccess() {
        if (progressHUD != null) progressHUD.dismiss();
        Log.e("SessionManager", "IM Login");
        runOnUiThread(this::toMain);
    }

    /**
     * Binding is tried only once the push service has a device id; any exception from bindAccount
     * is caught and ignored, and the splash flow goes on.
     */
    private void initPush() {
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        //判断推送是否初始化成功
        if (cloudPushService.getDeviceId() != null) {
            //绑定userid
            try {
                cloudPushService.bindAccount(PreferencesUtils.getSharePreStr(this, "userName"), EmptyHolder.COMMON_CALLBACK);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The ad type follows the saved login: loginType "nsr" gives "taxpayer", "swry" gives
     * "taxagent". Any other value, or no saved login, leaves "none".
     */
    private void getAdList() {
        String adType = "none";
        if (PreferencesUtils.getSharePreBoolean(this, "isLogin")) {
            String loginType = PreferencesUtils.getSharePreStr(this, "loginType");
            // isLogin is true only after onSucceed has stored loginType as "nsr" or "swry", and a
            // failed login clears both keys together.
            if (loginType.equals("nsr"))
                adType = "taxpayer";
            else if (loginType.equals("swry"))
                adType = "taxagent";
        }

        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(41)
                .url("https://www.service-host.example/SBB/client/common/findAdvertisementList")
                .withParam("ad.position", "startPage")
                .withParam("ad.type", adType)
                .withIdentity().build())
                .runOnUI().success(response -> {
            Log.d("https", response.get());
            try {
                AdListEntiity entiity = new Gson().fromJson(response.get(), AdListEntiity.class);
                // Each null or empty level is checked first, and any parse error is swallowed, so
                // a bad ad response leaves the image unchanged and the splash flow goes on.
                if (entiity != null && entiity.isResult() && entiity.getData() != null
                        && entiity.getData().getAdvertisementList() != null
                        && entiity.getData().getAdvertisementList().size() > 0) {
                    Log.d("http", "https://www.service-host.example/SBB/client/common/viewImage"
                            + "?path=" + entiity.getData().getAdvertisementList().get(0).getImage());
                    // Only the first ad's image is shown; its stored path is added as the path
                    // query parameter of the viewImage URL.
                    imageLoaderHelper.loadImage(
                            "https://www.service-host.example/SBB/client/common/viewImage"
                                    + "?path=" + entiity.getData().getAdvertisementList().get(0).getImage(),
                            adImage);
                }
            } catch (Exception ignore) {
            }
        });
    }

    /**
     * Granting needs no action; a denial shows a toast and closes the splash screen, so neither
     * the login nor the main screen opens.
     */
    private void checkStoragePermission() {
        AndPermission.with(this)
                .permission(Permission.Group.STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {

                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Toast.makeText(WelcomeActivity.this, "请开启存储权限", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }).start();
    }

    /**
     * Runs on the looper of the thread that makes it, here the main thread in initData, so init
     * and toLogin run on the UI thread.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MESSAGE_INTENT) {
                    // isLogin is read when the message arrives, not when the timer started.
                    if (PreferencesUtils.getSharePreBoolean(WelcomeActivity.this, "isLogin"))
                        init();
                    else
                        toLogin();
                }
            }
        };
    }

    /**
     * Builds a task that posts MESSAGE_INTENT the same way the countdown does, and returns early
     * once onDestroy has cleared the handler.
     */
    private TimerTask refreshTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (handler == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = MESSAGE_INTENT;
                handler.sendMessage(msg);

            }
        };
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task instead of stacking a
     * new one; finish removes the splash so back can't return to it.
     */
    private void toMain() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 点击通知冷启动时带来的推送消息交给主页
        intent.putExtra(NotificationReceiver.EXTRA_PUSH_MESSAGE, getIntent().getSerializableExtra(NotificationReceiver.EXTRA_PUSH_MESSAGE));
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * The login screen opens with no flags and the splash closes, so StartActivity becomes the
     * only screen left from this flow.
     */
    private void toLogin() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), StartActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Both are set during initData and cleared in onDestroy; the null checks in the timer and the
     * timer task rely on that.
     */
    private CountDownTimer timer = null;
    private Handler handler = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Clearing the handler makes the null checks in onFinish and the timer task return early;
        // stopping the queue halts any login request still waiting.
        handler = null;
        requestQueue.stop();
    }

    /**
     * Left empty so back is ignored while the splash decides where to go.
     */
    @Override
    public void onBackPressed() {
    }
}
