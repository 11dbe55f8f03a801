/*
 * Lets a signed-in user change the password. The entered values are first checked locally, then
 * the old and new passwords are sent MD5-hashed to an endpoint chosen by the stored loginType. On
 * a successful reply, the hashed new password replaces the stored loginPassword and the screen
 * closes; the server message is toasted either way.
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
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;

import java.util.regex.Pattern;

public class ModifyPasswordActivity extends BaseActivity {

    private ImageView       backImg;
    private EditText        oldEt;
    private EditText        newOneEt;
    private EditText        newTwoEt;
    private TextView        sure;
    private String          loginType;

    @Override
    protected void initView() {
        backImg = bindView(R.id.modify_password_back);
        oldEt = bindView(R.id.modify_password_old);
        newOneEt = bindView(R.id.modify_password_new_one);
        newTwoEt = bindView(R.id.modify_password_new_two);
        sure = bindView(R.id.modify_password_sure);
    }

    /**
     * Each pattern is used with find(), so one matching character anywhere in the password
     * satisfies it.
     */
    Pattern lowerPattern = Pattern.compile("[a-z]+");
    Pattern upperPattern = Pattern.compile("[A-Z]+");
    Pattern digitPattern = Pattern.compile("[0-9]+");
    /**
     * Checks run in order: empty fields, length, uppercase, lowercase, digit, then match. The
     * first failure shows a toast and returns false. Only the first new-password field is held to
     * the rules; the second just has to equal it.
     */
    private boolean validate() {
        if (oldEt.getText().length() == 0 || newOneEt.getText().length() == 0 ||
                newTwoEt.getText().length() == 0) {
            Toast.makeText(this, "任何输入框不可为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            String password = newOneEt.getText().toString();

            // Length must exceed 8, so an 8-character password is rejected and a 9-character one
            // passes.
            if (password.length() <= 8) {
                Toast.makeText(this, "密码必须大于8位", Toast.LENGTH_SHORT).show();
                return false;
            }
             // 密码必须有大写字母
            if (!upperPattern.matcher(password).find()) {
                Toast.makeText(this, "必须包含一个大写字母", Toast.LENGTH_SHORT).show();
                return false;
            }
             // 密码必须有小写字母
            if (!lowerPattern.matcher(password).find()) {
                Toast.makeText(this, "必须包含一个小写字母", Toast.LENGTH_SHORT).show();
                return false;
            }
             // 密码必须有数字
            if (!digitPattern.matcher(password).find()) {
                Toast.makeText(this, "必须包含一个数字", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!newOneEt.getText().toString().equals(newTwoEt.getText().toString())) {
                Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void initData() {
        // Read once; the value nsr selects the taxpayer endpoint, and anything else, null
        // included, selects the agent one.
        loginType = PreferencesUtils.getSharePreStr(this, "loginType");
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(v -> {
            finish();
        });
        sure.setOnClickListener(v -> {
            if (!validate()) return;
            // Both passwords are sent as 32-character MD5 hashes. The new value is read from
            // newTwoEt, which equals newOneEt once validate has passed.
            NoHttpRequestManager.addRequest(RequestParams.builder()
                    .post()
                    .what(NoHttpRequestResultHandler.CHANGE_PASSWORD)
                    .url("nsr".equals(loginType) ? "https://www.taxservice.example/SBB/client/taxpayerCommonApp/modifyPassword" :
                            "https://www.taxservice.example/SBB/client/taxagentCommonApp/modifyPassword")
                    .withParam("oldPassword", MD5.get32MD5Str(oldEt.getText().toString()))
                    .withParam("newPassword", MD5.get32MD5Str(newTwoEt.getText().toString()))
                    .withIdentity()
                    .build())
                    .runOnUI()
                    .success(response -> {
                        RequestResultParser parser = RequestResultParser.parse(response.get());
                        Toast.makeText(this, parser.message(), Toast.LENGTH_SHORT).show();
                        if (parser.result()) {
                            // Stores the hash of the new password, the same value sent as
                            // newPassword.
                            PreferencesUtils.putSharePre(this, "loginPassword", MD5.get32MD5Str(newTwoEt.getText().toString()));
                            finish();
                        }
                    });
        });
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_modify_password;
    }
}
