/*
 * Lists the customer identities available to the user and switches to a tapped one. getRen queues
 * the list request, and a tap on a non-current row queues a switch request. A successful switch
 * triggers a taxpayer login with the returned cellphone and password. A successful login stores
 * the new session in preferences and logs into the IM SDK, after which the app restarts at
 * MainActivity. One OnResponseListener drives this chain by routing each reply on its what code,
 * and the shared progressHUD stays up from the tap until a failure or the final success.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.CustomerDetailListEntity;
import com.star.taxbaby.entity.CustomerLoginEntity;
import com.star.taxbaby.entity.SwitchCustomerEntity;
import com.star.taxbaby.ui.adapter.MessageRenLvAdapter;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.MD5;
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

import org.greenrobot.eventbus.EventBus;

public class NsrSwitchActivity extends BaseActivity {
    private ListView renListView;
    private MessageRenLvAdapter renLvAdapter;
    private ImageView ivBack;

    private KProgressHUD progressHUD;

    private RequestQueue requestQueue;
    private String token;

    /**
     * These what codes route replies in onResponseListener and only need to differ from each
     * other.
     */
    private static final int NOHTTP_NSR = 5;
    private static final int NOHTTP_REN = 6;
    private static final int NOHTTP_SWITCH = 3;

    @Override
    protected int getLayout() {
        return R.layout.activity_nsr_switch;
    }

    @Override
    protected void initView() {
        renListView = bindView(R.id.message_ren_lv);
        ivBack = bindView(R.id.iv_back);
        // The HUD is not cancellable, so once shown it stays until a failure path or loginSuccess
        // dismisses it.
        progressHUD = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setLabel("用户切换中").setAnimationSpeed(2).setDimAmount(0.5f);

    }

    @Override
    protected void initData() {
        // This one queue carries all three request kinds, each tagged with its own what code.
        requestQueue = NoHttp.newRequestQueue(1);
        token = PreferencesUtils.getSharePreStr(this, "token");
        getRen();
    }

    @Override
    protected void initListener() {
        renListView.setOnItemClickListener((parent, view, position, id) -> {
            // A row whose currentFlag is 1 is ignored, so no HUD or request appears for it.
            if (renLvAdapter.getItem(position).getCurrentFlag() != 1) {
                progressHUD.show();
                long timestamp = DataUtils.getTimeStamp();
                Request<String> request = NoHttp.createStringRequest("https://www.tax-service.example/SBB/client/taxpayerCommonApp/switchCustomer", RequestMethod.POST);
                request.add("token", token);
                request.add("appType", "android");
                request.add("customerDetail.id", renLvAdapter.getItem(position).getCd().getId());
                request.add("timestamp", timestamp);
                // The sign covers appType, customerDetail.id, timestamp and token in alphabetical
                // order with the salt pair last, matching the values added above.
                request.add("sign", MD5.get32MD5Str("appType=android&customerDetail.id="+renLvAdapter.getItem(position).getCd().getId()+"&timestamp=" + timestamp + "&token=" + token + "&__salt__=SALT_PLACEHOLDER"));
                requestQueue.add(NOHTTP_SWITCH, request, onResponseListener);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private OnResponseListener<String> onResponseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            if (what == NOHTTP_REN) {
                try {
                    Gson gson = new Gson();
                    // A parse or adapter error is swallowed, which leaves the list without an
                    // adapter and shows no message.
                    CustomerDetailListEntity cdListEntity = gson.fromJson(response.get(), CustomerDetailListEntity.class);
                    renLvAdapter = new MessageRenLvAdapter(cdListEntity);
                    renListView.setAdapter(renLvAdapter);
                } catch (Exception e) {

                }
            } else if (what == NOHTTP_SWITCH) {
                SwitchCustomerEntity entity =new Gson().fromJson(response.get(), SwitchCustomerEntity.class);
                if(entity.isResult()){
                    // Logs in again as a taxpayer with the credentials the switch reply returned.
                    // Unlike the other calls in this file, this request carries no token,
                    // timestamp or sign.
                    Request<String> request = NoHttp.createStringRequest("https://www.tax-service.example/SBB/client/systemCommonApp/login", RequestMethod.POST);
                    request.add("appType", "android");
                    request.add("cellphone", entity.getData().getCellphone());
                    request.add("password", entity.getData().getPassword());
                    request.add("identity", "taxpayer");
                    requestQueue.add(NOHTTP_NSR, request, onResponseListener);
                } else {
                    progressHUD.dismiss();
                    Toast.makeText(getApplicationContext(), "用户切换失败", Toast.LENGTH_SHORT).show();
                }
            } else if (what == NOHTTP_NSR) {
                CustomerLoginEntity entity = new Gson().fromJson(response.get(), CustomerLoginEntity.class);
                if (entity.isResult()) {
                    // Closes the XMPP connection before the stored session is replaced by the new
                    // one.
                    XMPPConnectionManager.closeConnection();
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "loginResponse", response.get());
                    // The new token replaces the stored one that screens such as NoticeActivity
                    // read from preferences.
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "token", entity.getData().getToken());
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "identityCard", entity.getData().getIdentityCard());
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "nsrsbh", entity.getData().getNsrsbh());
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "rylx", entity.getData().getRylx());
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "userName", entity.getData().getImUsername());
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "nickName", entity.getData().getNickname());
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "realName", entity.getData().getRealname());

                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "isLogin", true);
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "name", entity.getData().getNickname());
                    // NoticeDetailActivity reads this "nsr" value to choose the taxpayer detail
                    // endpoint.
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "loginType", "nsr");
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "avatar", entity.getData().getAvatar());
                    PreferencesUtils.putSharePre(NsrSwitchActivity.this, "userSig", entity.getData().getUserSig());
                    // Reads back the IM user name and signature that were just stored, so the puts
                    // above must come first.
                    loginIm(PreferencesUtils.getSharePreStr(NsrSwitchActivity.this, "userName"), PreferencesUtils.getSharePreStr(NsrSwitchActivity.this, "userSig"));
                } else {
                    progressHUD.dismiss();
                    Toast.makeText(getApplicationContext(), entity.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // A failed list request stays silent. A failed switch or login call closes the HUD and
            // shows the fixed failure toast.
            if (what != NOHTTP_REN) {
                progressHUD.dismiss();
                Toast.makeText(getApplicationContext(), "用户切换失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * Logs into the IM SDK with the stored name and signature. On error every stored preference is
     * cleared, leaving no saved session, and the SDK's message is shown.
     */
    private void loginIm(String userName, String userSig) {
        TIMManager.getInstance().login(userName, userSig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                PreferencesUtils.clearSharePre(NsrSwitchActivity.this);
                progressHUD.dismiss();
                Toast.makeText(NsrSwitchActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                loginSuccess();
            }

        });
    }

    private void loginSuccess() {
        runOnUiThread(() -> {
            if (progressHUD != null) {
                progressHUD.dismiss();
            }
            // Broadcasts the string "logout" on the default EventBus, then opens MainActivity and
            // finishes this screen.
            EventBus.getDefault().post("logout");
            startActivity(new Intent(this,MainActivity.class));
            finish();

        });
    }

    /**
     * Requests the customer detail list, signed over timestamp and token only. The reply arrives
     * under NOHTTP_REN and fills renListView.
     */
    private void getRen() {
        long timestamp = DataUtils.getTimeStamp();
        Request<String> request = NoHttp.createStringRequest("https://www.tax-service.example/SBB/client/taxpayerCommonApp/findCustomerDetailList", RequestMethod.POST);
        request.add("token", token);
        request.add("timestamp", timestamp);
        request.add("sign", MD5.get32MD5Str("timestamp=" + timestamp + "&token=" + token + "&__salt__=SALT_PLACEHOLDER"));
        requestQueue.add(NOHTTP_REN, request, onResponseListener);
    }
}
