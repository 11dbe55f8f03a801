/*
 * Reuses ResendNoticeActivity's screen and fields but does no fetch and replaces send(). Sending
 * posts the title, content, end date and attached file, plus each selection criterion named in
 * ARGS copied from the launching Intent, and closes the screen once the reply reports success.
 */
package com.star.taxbaby.ui.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;

/**
 * 编辑并发布通知：ReleaseNoticeActivity 选好的纳税人（djxh），或按其查询条件的全部纳税人。
 * 与重发页面同一界面（标题、内容、有效期、图片、识别、语音），只是内容从空白开始。
 */
public class EditorNoticeActivity extends ResendNoticeActivity {
    /**
     * Intent extra names forwarded as request parameters under the same names; an extra the caller
     * did not set is read as null.
     */
    private static final String[] ARGS = {"source", "nsrsbh", "nsrmc", "hyDm", "creditLevel", "taxPayerNature",
            "registDate", "taxType", "taxBureauCode", "departmentCode", "djxh", "batch",
            "tsywQylx", "zdsySzQylx"};

    @Override
    protected void getDetail() {
    }

    @Override
    protected void send() {
        String title = titleEt.getText().toString();
        String content = contentEt.getText().toString();
        // Only title and content are checked here; the end date and file are sent as they stand.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            Toast.makeText(this, "标题，内容必填，请输入完整消息！", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams.Builder builder = RequestParams.builder()
                .post()
                .what(NoHttpRequestResultHandler.SEND_NOTICE)
                .url("https://www.notice-service.example/SBB/client/taxagentNoticeApp/sendNotice")
                .withParam("noticeTax.title", title)
                .withParam("noticeTax.content", content)
                .withParam("noticeTax.effectiveEndDate", effectiveEndDate)
                .withParam("filename", filePath);
        for (String key : ARGS)
            builder.withParam(key, getIntent().getStringExtra(key));
        NoHttpRequestManager.addRequest(builder.withIdentity().build())
                .runOnUI()
                .success(response -> {
                    RequestResultParser parser = RequestResultParser.parse(response.get());
                    Toast.makeText(this, parser.message(), Toast.LENGTH_SHORT).show();
                    // On failure the screen stays open with the server's message shown, so the
                    // user can edit and send again.
                    if (parser.result())
                        finish();
                });
    }
}
