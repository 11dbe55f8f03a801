/*
 * Registration form that first asks the server to send a verification code to the entered phone
 * number, then posts ID card, phone, code and password to a registration endpoint. Both requests
 * go through one NoHttp queue with this activity as the listener. The what codes NOHTTP_CODE and
 * NOHTTP_REGISTER tell the replies apart in onSucceed. A progress HUD is shown before each request
 * and hidden when it completes. When the launching intent carries a unionId extra, registration
 * uses a separate endpoint and also sends unionId, avatar and nickname from the intent.
 */
package com.star.taxbaby.ui.activity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.util.MD5;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements OnResponseListener<String> {
    private boolean isWeixin;
    private RequestQueue requestQueue;
    private EditText cardEt;
    private EditText codeEt;
    private EditText phoneEt;
    private EditText registerPassword;
    private EditText confirmPassword;
    private ImageView backImg;
    private TextView sendCode;
    private KProgressHUD progressHUD;
    private ImageView registerTv;
    private static final int NOHTTP_REGISTER = 1;
    /**
     * The two what codes must stay distinct because onSucceed branches on them. NOHTTP_REGISTER is
     * also used as the queue's thread pool size in initData.
     */
    private static final int NOHTTP_CODE = 2;

    @Override
    protected void initView() {
        backImg = bindView(R.id.register_back);
        registerTv = bindView(R.id.register_tv);
        sendCode = bindView(R.id.register_send_code);
        cardEt = bindView(R.id.register_card);
        phoneEt = bindView(R.id.register_phone);
        codeEt = bindView(R.id.register_code);
        registerPassword = bindView(R.id.register_password);
        confirmPassword = bindView(R.id.register_confirm_password);
        // The HUD is not cancellable, so the user cannot close it by hand; only the response
        // callbacks hide it.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel("请求中")
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    @Override
    protected void initData() {
        requestQueue = NoHttp.newRequestQueue(NOHTTP_REGISTER);

        //判断是不是微信登陆过来的
        isWeixin = getIntent().getStringExtra("unionId") != null;
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(view -> finish());
        sendCode.setOnClickListener(view -> {
            // Only the length is checked. Exactly 11 characters sends the request, so "0123456789"
            // (10) gets the error toast while any 11-character text, digits or not, goes through.
            if (phoneEt.getText().length() == 11) {
                progressHUD.show();
                Request<String> request = NoHttp.createStringRequest("https://www.taxservice.example/SBB/client/taxpayerCommonWeb/sendVerificationCode",
                        RequestMethod.POST);
                request.add("cellphone", phoneEt.getText().toString());
                requestQueue.add(NOHTTP_CODE, request, this);
            } else {
                Toast.makeText(RegisterActivity.this, "手机号码为空或不正确！", Toast.LENGTH_SHORT).show();
            }
        });

        registerTv.setOnClickListener(view -> {
            if (validate()) {
                progressHUD.show();
                final String path = isWeixin ? "https://www.taxservice.example/SBB/client/taxpayerCommonApp/registByWechat"
                        : "https://www.taxservice.example/SBB/client/taxpayerCommonApp/regist";
                Request<String> request = NoHttp.createStringRequest(path, RequestMethod.POST);
                request.add("customer.cellphone", phoneEt.getText().toString());
                request.add("verificationCode", codeEt.getText().toString());
                // The password is sent as the output of MD5.get32MD5Str, not as typed.
                // confirmPassword is only used for the match check in validate.
                request.add("customer.password", MD5.get32MD5Str(registerPassword.getText().toString()));
                request.add("customerDetail.identityCard", cardEt.getText().toString());

                if (isWeixin) {
                    request.add("customer.unionId", getIntent().getStringExtra("unionId"));
                    request.add("avatar", getIntent().getStringExtra("avatar"));
                    request.add("nickname", getIntent().getStringExtra("nickname"));
                }
                requestQueue.add(NOHTTP_REGISTER, request, this);
            }
        });
    }

    /**
     * Checks run in a fixed order (ID card, phone, both passwords, code, then whether the
     * passwords match) and stop at the first failure, each with its own toast. A phone of any
     * non-zero length passes here, unlike the 11-character rule for sending a code.
     */
    private boolean validate() {
        if (cardEt.getText().length() == 0) {
            Toast.makeText(this, "身份证不可为空！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (phoneEt.getText().length() == 0) {
            Toast.makeText(this, "手机号码不可为空！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (registerPassword.getText().length() == 0 || confirmPassword.getText().length() == 0) {
            Toast.makeText(this, "密码不可为空！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (codeEt.getText().length() == 0) {
            Toast.makeText(this, "验证码不可为空！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!registerPassword.getText().toString().equals(confirmPassword.getText().toString())) {
            Toast.makeText(this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        progressHUD.dismiss();
        // A code reply only shows its message and changes no state, so the user still types the
        // received code in by hand.
        if (what == NOHTTP_CODE) {
            try {
                JSONObject object = new JSONObject(response.get());
                Toast.makeText(this, object.optString("message"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (what == NOHTTP_REGISTER) {
            try {
                JSONObject object = new JSONObject(response.get());
                // optBoolean yields false when result is absent, so a reply without that key
                // counts as a failure and its message is shown.
                boolean result = object.optBoolean("result");
                if (result) {
                    // On success the screen simply closes and returns to whatever launched it.
                    finish();
                } else {
                    Toast.makeText(this, object.optString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing happens here; onFinish still hides the HUD after a failed request.
     */
    @Override
    public void onFailed(int what, Response<String> response) {

    }

    @Override
    public void onFinish(int what) {
        // onFinish runs after success or failure, so the HUD is hidden even when onSucceed is
        // never reached.
        if (progressHUD != null)
            progressHUD.dismiss();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in initData once the screen is destroyed.
        requestQueue.stop();
    }
}
