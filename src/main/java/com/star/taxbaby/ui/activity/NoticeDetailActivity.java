/*
 * Shows one notice's detail page in a WebView and lets the user mark it read by tapping the icon.
 * initData reads the extras sent by NoticeActivity, picks the read icon, and loads a signed detail
 * URL whose endpoint depends on the stored loginType. The icon click sends a read request and, on
 * success, swaps in the read icon.
 */
package com.star.taxbaby.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class NoticeDetailActivity extends BaseActivity {
    private ImageView backImg;
    private TextView tittleName;

    private ImageView ysdImg;
    private WebView webView;
    private int id;
    private String nameStr;
    private String token;
    private int isRead;//0 未读 1 已读
    private String noticeTaxId;


    @Override
    protected int getLayout() {
        return R.layout.activity_notice_detail;
    }

    @Override
    protected void initView() {
        backImg = bindView(R.id.notice_detail_back);
        tittleName = bindView(R.id.notice_detail_tittle_name);
        ysdImg = bindView(R.id.notice_detail_tittle_ysd);
        webView = bindView(R.id.notice_detail_web);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置WebViewClient对象
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
    }

    @Override
    protected void initData() {
        token = getIntent().getStringExtra("token");
        nameStr = getIntent().getStringExtra("tittleName");
        // Missing extras fall back to 0, so a missing isRead shows the unread icon and enables the
        // mark-read request.
        id = getIntent().getIntExtra("id", 0);
        isRead = getIntent().getIntExtra("isRead", 0);
        noticeTaxId = getIntent().getStringExtra("noticeTaxId");
        // An isRead of 0 picks ysd_1 and any other value picks ysd_2, the same image the click
        // handler sets after a successful read request.
        if (isRead == 0){
            ysdImg.setImageResource(R.mipmap.ysd_1);
        }else {
            ysdImg.setImageResource(R.mipmap.ysd_2);
        }
        tittleName.setText(nameStr);
        String url = null;
        String loginType = PreferencesUtils.getSharePreStr(this, "loginType");
        long timeStamp=DataUtils.getTimeStamp();
        // Login type "nsr", which NsrSwitchActivity stores after a switch, selects the taxpayer
        // endpoint, and any other value selects the agent endpoint. Both URLs sign
        // noticeCompany.id, noticeTax.id, timestamp and token in that alphabetical order with the
        // salt pair last. The same values are also sent as plain query parameters.
        if (loginType.equals("nsr")) {
            url = "https://www.tax-service.example/SBB/client/taxpayerNoticeApp/showNoticeDetail" + "?token=" + token +"&timestamp="+timeStamp+"&noticeCompany.id=" + id+"&noticeTax.id="+noticeTaxId+"&sign="+MD5.get32MD5Str("noticeCompany.id=" + id+"&noticeTax.id="+noticeTaxId+"&timestamp="+timeStamp+"&token=" + token + "&__salt__=SALT_PLACEHOLDER");
        } else {
            url = "https://www.tax-service.example/SBB/client/taxagentNoticeApp/findNoticeDetailInfo" + "?token=" + token +"&timestamp="+timeStamp+"&noticeCompany.id=" + id+"&noticeTax.id="+noticeTaxId+"&sign="+MD5.get32MD5Str("noticeCompany.id=" + id+"&noticeTax.id="+noticeTaxId+"&timestamp="+timeStamp+"&token=" + token + "&__salt__=SALT_PLACEHOLDER");
        }
        webView.loadUrl(url);
    }


    @Override
    protected void initListener() {
        backImg.setOnClickListener((view) -> {
            finish();
        });
        ysdImg.setOnClickListener((view) -> {
            // Only an unread notice sends the request. The POST carries noticeCompany.id plus
            // whatever withIdentity adds.
            if (isRead == 0) {
                RequestParams requestParams = RequestParams.builder()
                        .what(NoHttpRequestResultHandler.READ_NOTICE)
                        .url("https://www.tax-service.example/SBB/client/taxpayerNoticeApp/readNotice")
                        .post()
                        .withParam("noticeCompany.id", id)
                        .withIdentity()
                        .build();
                NoHttpRequestManager.addRequest(requestParams)
                        .runOnUI()
                        .success((response) -> {
                            RequestResultParser parse = RequestResultParser.parse(response.get());
                            // When parse.result() is false, the toast shows parse.message() and
                            // the icon is left unchanged.
                            if (parse.result()) {
                                runOnUiThread(() -> {
                                    ysdImg.setImageResource(R.mipmap.ysd_2);
                                });
                            } else {
                                Toast.makeText(this, parse.message(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }
}
