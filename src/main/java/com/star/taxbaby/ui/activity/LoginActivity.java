/*
 * Runs the login screen, where a user signs in with a phone or account and a password against a
 * remote endpoint, or through WeChat. initView builds the spinner, initData reads the "type" extra
 * and shapes the form for taxpayers ("nsr") or agents ("swry"), and initListener wires the buttons
 * and the WeChat callbacks. A password login is posted on a one-thread queue under the tag
 * NOHTTP_NSR or NOHTTP_SWRY; onSucceed parses the reply by that tag, writes the profile to shared
 * preferences and calls loginIm. Both IM outcomes lead through loginSuccess and toMain, which
 * binds push and opens MainActivity only when the stored "isLogin" flag is true. The isWechatLogin
 * field is shared state that picks the result path and decides whether onResume hides the spinner.
 */
package com.star.taxbaby.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.components.WechatManager;
import com.star.taxbaby.entity.AgentLoginEntity;
import com.star.taxbaby.entity.BookFriendEntity;
import com.star.taxbaby.entity.CustomerLoginEntity;
import com.star.taxbaby.entity.FriendStickEntity;
import com.star.taxbaby.util.EmptyHolder;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.xmpp.XMPPConnectionManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

public class LoginActivity extends BaseActivity implements OnResponseListener<String> {
  /**
   * Request tags that onSucceed reads back as `what` to pick the reply type: NOHTTP_NSR is used
   * only when type is "nsr", and NOHTTP_SWRY for any other type.
   */
  private static final int NOHTTP_NSR = 1;
  private static final int NOHTTP_SWRY = 2;
  private ImageView backImg, registerTv, loginTv,loginTvEx, wechatImg;
  private EditText phoneEt,passwordEt;
  private ImageView forgotPwdBtn;
  private RequestQueue requestQueue;
  private KProgressHUD progressHUD;
  private String type;
  private BookFriendEntity entity;
  private TextView tvVersion;
  /**
   * Set to true by the WeChat button and to false by the password button; onResume and
   * loginSuccess read it to tell the two flows apart.
   */
  private boolean isWechatLogin = false;

  @Override
  protected int getLayout() {
    return R.layout.activity_login;
  }

  @Override
  protected void initView() {
    WechatManager.initialize(this);
    backImg = bindView(R.id.login_back);
    registerTv = bindView(R.id.login_register_tv);
    loginTv = bindView(R.id.login_login_tv);
    loginTvEx = bindView(R.id.login_login_tv_ex);
    phoneEt = bindView(R.id.login_phone);
    passwordEt = bindView(R.id.login_password);
    wechatImg = bindView(R.id.login_wechat_img);
    forgotPwdBtn = bindView(R.id.btn_forgot_pwd);
    tvVersion = bindView(R.id.tv_version);
    // The spinner cannot be cancelled by the user, so every path that shows it must dismiss it:
    // onFinish, onResume after WeChat, the WeChat failure callback and startMain all do.
    progressHUD = KProgressHUD.create(LoginActivity.this)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setCancellable(false)
        .setLabel("登录中")
        .setAnimationSpeed(2)
        .setDimAmount(0.5f);
  }

  @Override
  protected void initData() {
    // A queue with one worker thread, so login requests are sent one at a time.
    requestQueue = NoHttp.newRequestQueue(1);
    type = getIntent().getStringExtra("type");
    tvVersion.setText("版本："+getVersionName());
    // The launching intent must carry a "type" extra, because a null value would throw here. For
    // "swry" the register, normal login, forgot-password and WeChat controls are hidden, and
    // loginTvEx is shown in place of loginTv.
    if (type.equals("swry")) {
      phoneEt.setHint("请输入账号");
      registerTv.setVisibility(View.GONE);
      loginTv.setVisibility(View.GONE);
      loginTvEx.setVisibility(View.VISIBLE);
      forgotPwdBtn.setVisibility(View.GONE);
      wechatImg.setVisibility(View.INVISIBLE);
    } else {
      forgotPwdBtn.setVisibility(View.VISIBLE);
      registerTv.setVisibility(View.VISIBLE);
      wechatImg.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reads versionName for this app's own package; if the lookup fails it returns "", so the label
   * shows only its prefix.
   */
  private String getVersionName() {
    PackageManager packageManager = getPackageManager();
    PackageInfo packInfo;
    try {
      packInfo = packageManager.getPackageInfo(getPackageName(),0);
      return String.valueOf(packInfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return "";
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Back from WeChat, also after a cancel or a refusal there: the spinner is not left up. A
    // successful WeChat login shows it again while it logs in.
    if (isWechatLogin && progressHUD != null)
      progressHUD.dismiss();
  }

  @Override
  public void onBackPressed() {
    // The user is sent back to StartActivity instead of the previous screen, both here and through
    // the back image.
    super.onBackPressed();
    startActivity(new Intent(this, StartActivity.class));
    finish();
  }

  @Override
  protected void initListener() {
    backImg.setOnClickListener(view -> {
      startActivity(new Intent(this, StartActivity.class));
      finish();
    });

    loginTv.setOnClickListener(view -> {
      isWechatLogin = false;
      // An empty field shows its own hint as the toast, so the hint doubles as the error message,
      // for example "请输入账号" in agent mode.
      if (phoneEt.length() == 0) {
        Toast.makeText(this, phoneEt.getHint(), Toast.LENGTH_SHORT).show();
        return;
      }

      if (passwordEt.length() == 0) {
        Toast.makeText(this, passwordEt.getHint(), Toast.LENGTH_SHORT).show();
        return;
      }

      progressHUD.show();

      Request<String> request = NoHttp.createStringRequest("https://www.service.example/SBB/client/systemCommonApp/login", RequestMethod.POST);
      request.add("cellphone", phoneEt.getText().toString());
      request.add("appType", "android");
      // Only the 32-character MD5 of the password is sent; the same hash is later stored as
      // "loginPassword".
      request.add("password", MD5.get32MD5Str(passwordEt.getText().toString()));
      // Only type "nsr" sends "taxpayer"; every other type, "swry" included, sends "taxagent".
      request.add("identity", "nsr".equals(type) ? "taxpayer" : "taxagent");

      requestQueue.add("nsr".equals(type) ? NOHTTP_NSR : NOHTTP_SWRY, request, this);

    });

    // The agent button reuses the loginTv handler, so validation and the request are shared even
    // while loginTv is hidden.
    loginTvEx.setOnClickListener(view -> loginTv.performClick());

    registerTv.setOnClickListener(view -> startActivity(new Intent(this, AnnounceActivity.class)));

    wechatImg.setOnClickListener(view -> {
      isWechatLogin = true;
      // The spinner goes up before switching to WeChat; onResume takes it down when the user comes
      // back.
      progressHUD.show();
      WechatManager.request();
    });

    forgotPwdBtn.setOnClickListener(view -> startActivity(new Intent(this, ForgotPwdActivity.class)));

    // A WeChat login writes the same profile keys as the taxpayer path, with loginType "nsr" and
    // the WeChat unionId, but no loginName or loginPassword. The IM credentials are then read back
    // from preferences, so the writes above must come first.
    WechatManager.onLogin(parser -> {
      PreferencesUtils.putSharePre(this,"loginResponse",parser.getResponse());
      PreferencesUtils.putSharePre(this,"token",parser.getString("token"));
      PreferencesUtils.putSharePre(this,"nsrsbh",parser.getString("nsrsbh"));
      PreferencesUtils.putSharePre(this,"rylx",parser.getString("rylx"));
      PreferencesUtils.putSharePre(this,"userName",parser.getString("imUsername"));
      PreferencesUtils.putSharePre(this,"nickName",parser.getString("nickname"));
      PreferencesUtils.putSharePre(this,"realName",parser.getString("realname"));
      PreferencesUtils.putSharePre(this,"isLogin",true);
      PreferencesUtils.putSharePre(this,"name",parser.getString("nickname"));
      PreferencesUtils.putSharePre(this,"loginType","nsr");
      PreferencesUtils.putSharePre(this,"avatar",parser.getString("avatar"));
      PreferencesUtils.putSharePre(this,"userSig",parser.getString("userSig"));
      PreferencesUtils.putSharePre(this,"unionId",WechatManager.unionId());

      loginIm(PreferencesUtils.getSharePreStr(this, "userName"), PreferencesUtils.getSharePreStr(this, "userSig"));
    });

    // WeChat user info opens registration prefilled with the unionid, headimgurl and nickname
    // fields of the returned map.
    WechatManager.onInfo(it -> {
      Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
      intent.putExtra("unionId", (String) it.get("unionid"));
      intent.putExtra("avatar", (String) it.get("headimgurl"));
      intent.putExtra("nickname", (String) it.get("nickname"));
      startActivity(intent);
    });

    // Switched to the UI thread because it touches views. A null parser is reported as WeChat not
    // being installed; otherwise the server message is shown, and confirming the dialog requests
    // the WeChat user info so an account can be bound.
    WechatManager.onFailed(parser -> runOnUiThread(() -> {
      progressHUD.dismiss();
      if (parser == null) {
        Toast.makeText(this, "微信未安装，请下载微信再试", Toast.LENGTH_SHORT).show();
      } else {
        new AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage(parser.message() + "，点击确定去绑定账号")
            .setPositiveButton("确定", (di, i) -> WechatManager.userInfo())
            .setNegativeButton("取消", (di, i) -> {
            })
            .show();
      }
    }));
  }

  /**
   * Both IM callbacks go to loginSuccess, so an IM error, whose code and text are ignored, does
   * not stop entry to the main screen.
   */
  private void loginIm(String userName, String userSig) {
    progressHUD.show();
    TIMManager.getInstance().login(userName, userSig, new TIMCallBack() {
      @Override
      public void onError(int i, String s) {
        loginSuccess();
      }

      @Override
      public void onSuccess() {
        loginSuccess();
      }
    });
  }

  private void loginSuccess() {
    // The IM callback may not be on the UI thread, so the work is posted there. Only the WeChat
    // path puts the unionId on the result intent; both paths then call toMain.
    runOnUiThread(() -> {
      if (isWechatLogin) {
        Intent intent = getIntent();
        intent.putExtra("unionId", WechatManager.unionId());
        setResult(Activity.RESULT_OK, intent);
        toMain();
      } else {
        toMain();
      }
    });
  }

  private void toMain() {
    // Nothing happens here unless a login handler stored "isLogin" as true.
    if (PreferencesUtils.getSharePreBoolean(this,"isLogin")) {
      initPush();
      startMain();
    }
  }

  private void initPush(){
    // Bind the push account only once the device is registered
    CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
    // A null device id is taken to mean the push service is not registered yet, so no account is
    // bound. Any exception from bindAccount is swallowed, so push setup cannot break login.
    if (cloudPushService.getDeviceId() != null) {
      try {
        cloudPushService.bindAccount(PreferencesUtils.getSharePreStr(this, "userName"), EmptyHolder.COMMON_CALLBACK);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Fetches the friend list. A reply that fails to parse is shown as a toast and replaced by an
   * empty entity. An "INVALID_TOKEN" code ends the session through the shared XMPP status
   * listener. Any other reply stores the friends only when result is true, but goes on to the
   * sticky list either way.
   */
  private void friendList() {
    NoHttpRequestManager.addRequest(NoHttpRequestResultHandler.FRIEND_LIST, "https://www.service.example/SBB/client/imApp/findFriendList")
        .success(it -> {
          try {
            entity = new Gson().fromJson(it.get(), BookFriendEntity.class);
          } catch (Exception e) {
            runOnUiThread(() -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show());
            entity = new BookFriendEntity();
          }
          if ("INVALID_TOKEN".equals(entity.getCode())) {
            runOnUiThread(() -> XMPPConnectionManager.getSharedContext().sessionStatusListener().onUserSocketDisconnected(this, "账号已退出，请重新登录"));
          } else {
            if (entity.isResult()) {
              SessionStorage.storage().setAllFriends(entity);
            } else {
              runOnUiThread(() -> Toast.makeText(this, "获取好友信息失败!", Toast.LENGTH_SHORT).show());
            }
            stickyFriendList();
          }
        });
  }

  private void stickyFriendList() {
    NoHttpRequestManager.addRequest(NoHttpRequestResultHandler.STICK_FRIEND_LIST, "https://www.service.example/SBB/client/imApp/findFrientStickList")
        .success(it -> {
          FriendStickEntity entity;

          try {
            entity = new Gson().fromJson(it.get(), FriendStickEntity.class);
          } catch (Exception e) {
            runOnUiThread(() -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show());
            entity = new FriendStickEntity();
          }

          // For each sticky username, every contact with the same IM username gets a saved chat
          // session. The nested loops cost sticky count times contact count.
          if (entity.isResult()) {
            List<String> friendStickList = entity.getData().getFriendStickList();
            List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> list = SessionStorage.storage().contacts();
            for (String user : friendStickList) {
              for (BookFriendEntity.DataBean.FriendMapBean.TaxUser friend : list) {
                if (user.equals(friend.getFriendImUsername())) {
                  SessionStorage.saveSession(friend.getFriendImUsername(), "chat", friend.getAvatar(), friend.getRealname(), friend.getNickname());
                }
              }
            }
          }
          // The sticky entity is stored even when parsing failed and the empty fallback is used.
          SessionStorage.storage().setStickyFriends(entity);
          // An empty IM login user means IM is not signed in, so the IM login runs first and leads
          // to the main screen through loginSuccess; otherwise the main screen opens directly.
          if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            loginIm(PreferencesUtils.getSharePreStr(this, "userName"), PreferencesUtils.getSharePreStr(this, "userSig"));
          } else {
            runOnUiThread(this::startMain);
          }
        });
  }

  /**
   * Takes down the spinner, opens MainActivity, reports RESULT_OK and finishes, so the login
   * screen leaves the back stack.
   */
  private void startMain() {
    if (progressHUD != null) {
      progressHUD.dismiss();
    }
    startActivity(new Intent(this, MainActivity.class));
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override
  public void onStart(int what) {

  }

  /**
   * The body is parsed with Gson into the entity that matches the tag. When result is true the
   * profile is stored and the IM login starts; otherwise the server message is shown as a toast.
   */
  @Override
  public void onSucceed(int what, Response<String> response) {
    Log.d("http", String.valueOf(what));
    if (what == NOHTTP_NSR) {
      // The taxpayer reply also stores identityCard, nsrsbh, rylx and the nickname and real name.
      CustomerLoginEntity entity = new Gson().fromJson(response.get(), CustomerLoginEntity.class);
      if (entity.isResult()) {
        PreferencesUtils.putSharePre(this,"loginResponse",response.get());
        PreferencesUtils.putSharePre(this,"token",entity.getData().getToken());
        PreferencesUtils.putSharePre(this,"identityCard",entity.getData().getIdentityCard());
        PreferencesUtils.putSharePre(this,"nsrsbh",entity.getData().getNsrsbh());
        PreferencesUtils.putSharePre(this,"rylx",entity.getData().getRylx());
        PreferencesUtils.putSharePre(this,"userName",entity.getData().getImUsername());
        PreferencesUtils.putSharePre(this,"nickName",entity.getData().getNickname());
        PreferencesUtils.putSharePre(this,"realName",entity.getData().getRealname());
        PreferencesUtils.putSharePre(this,"isLogin",true);
        PreferencesUtils.putSharePre(this,"name",entity.getData().getNickname());
        PreferencesUtils.putSharePre(this,"loginType","nsr");
        PreferencesUtils.putSharePre(this,"avatar",entity.getData().getAvatar());
        PreferencesUtils.putSharePre(this,"userSig",entity.getData().getUserSig());
        // Stores the account as typed, with the password kept only as its MD5 hash.
        PreferencesUtils.putSharePre(this,"loginName",phoneEt.getText().toString());
        PreferencesUtils.putSharePre(this,"loginPassword",MD5.get32MD5Str(passwordEt.getText().toString()));
        loginIm(entity.getData().getImUsername(), entity.getData().getUserSig());
      } else {
        Toast.makeText(this, entity.getMessage(), Toast.LENGTH_SHORT).show();
      }
    } else if (what == NOHTTP_SWRY) {
      // The agent reply stores the display name from getSwryMc, along with identity and post, and
      // sets loginType to "swry".
      AgentLoginEntity entity = new Gson().fromJson(response.get(), AgentLoginEntity.class);
      if (entity.isResult()) {
        PreferencesUtils.putSharePre(this,"loginResponse",response.get());
        PreferencesUtils.putSharePre(this,"token",entity.getData().getToken());
        PreferencesUtils.putSharePre(this,"userName",entity.getData().getImUsername());
        PreferencesUtils.putSharePre(this,"isLogin",true);
        PreferencesUtils.putSharePre(this,"name",entity.getData().getSwryMc());
        PreferencesUtils.putSharePre(this,"loginType","swry");
        PreferencesUtils.putSharePre(this,"avatar",entity.getData().getAvatar());
        PreferencesUtils.putSharePre(this,"identity",entity.getData().getIdentity());
        PreferencesUtils.putSharePre(this,"post",entity.getData().getPost());
        PreferencesUtils.putSharePre(this,"userSig",entity.getData().getUserSig());
        PreferencesUtils.putSharePre(this,"loginName",phoneEt.getText().toString());
        PreferencesUtils.putSharePre(this,"loginPassword",MD5.get32MD5Str(passwordEt.getText().toString()));
        loginIm(entity.getData().getImUsername(), entity.getData().getUserSig());
      } else {
        Toast.makeText(this, entity.getMessage(), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * A failed request is only logged, with no message to the user; onFinish still hides the
   * spinner.
   */
  @Override
  public void onFailed(int what, Response<String> response) {
    Log.e("===错误", response.toString());
  }

  @Override
  public void onFinish(int what) {
    Log.i("===登陆操作", String.valueOf(what));
    if (progressHUD != null) {
      progressHUD.dismiss();
    }
  }

}
