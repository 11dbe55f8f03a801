/*
 * Two buttons drive two requests through the shared send() helper: one asks for a code for the
 * typed phone number, the other submits the phone, code and new password. Each checks its inputs
 * locally first, shows the server's message as a toast, and only the reset closes the screen on
 * success.
 */
package com.star.taxbaby.ui.activity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;

/**
 * 忘记密码：手机号收验证码，设置新密码。
 */
public class ForgotPwdActivity extends BaseActivity {
    private ImageView backImg;
    private EditText phoneEt, codeEt, passwordEt, confirmEt;
    private TextView sendCode, submitTv;

    @Override
    protected int getLayout() {
        return R.layout.activity_forgot_pwd;
    }

    @Override
    protected void initView() {
        backImg = bindView(R.id.forgot_back);
        phoneEt = bindView(R.id.forgot_phone);
        codeEt = bindView(R.id.forgot_code);
        sendCode = bindView(R.id.forgot_send_code);
        passwordEt = bindView(R.id.forgot_password);
        confirmEt = bindView(R.id.forgot_confirm_password);
        submitTv = bindView(R.id.forgot_submit);
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(v -> finish());
        sendCode.setOnClickListener(v -> {
            // Checks only the length: any 11 characters pass, so letters or spaces are not caught
            // here.
            if (phoneEt.getText().length() != 11) {
                Toast.makeText(this, "手机号码为空或不正确！", Toast.LENGTH_SHORT).show();
                return;
            }
            send(RequestParams.builder().what(2)
                    .url("https://www.taxservice.example/SBB/client/taxpayerCommonWeb/sendVerificationCode")
                    .withParam("cellphone", phoneEt.getText().toString()).post().build(), false);
        });
        submitTv.setOnClickListener(v -> {
            if (codeEt.getText().length() == 0 || passwordEt.getText().length() == 0) {
                Toast.makeText(this, "验证码和密码不可为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Runs only after the password is known to be non-empty, so an empty confirm field
            // fails here as a mismatch.
            if (!passwordEt.getText().toString().equals(confirmEt.getText().toString())) {
                Toast.makeText(this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
                return;
            }
            send(RequestParams.builder().what(1)
                    .url("https://www.taxservice.example/SBB/client/taxpayerCommonApp/forgetPassword")
                    .withParam("cellphone", phoneEt.getText().toString())
                    .withParam("verificationCode", codeEt.getText().toString())
                    .withParam("password", MD5.get32MD5Str(passwordEt.getText().toString())).post().build(), true);
        });
    }

    /**
     * finishOnSuccess is false for the code request, so the user stays to enter the code, and true
     * for the reset.
     */
    private void send(RequestParams params, boolean finishOnSuccess) {
        NoHttpRequestManager.addRequest(params).runOnUI().success(response -> {
            RequestResultParser parser = RequestResultParser.parse(response.get());
            Toast.makeText(this, parser.message(), Toast.LENGTH_SHORT).show();
            // Needs both the flag and a successful result; a failed reset keeps the typed values
            // for another try.
            if (finishOnSuccess && parser.result())
                finish();
        });
    }

    @Override
    protected void initData() {
    }
}
