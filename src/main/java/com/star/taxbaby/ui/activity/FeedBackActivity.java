/*
 * Reads the notice type from the Intent, titles the screen for it, and requests the statistics
 * list for that type with the user's identity attached. The reply is parsed into FeedBackEntity on
 * the UI thread and handed to FeedBackAdapter, which was created with the stored token.
 */
package com.star.taxbaby.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.ui.adapter.FeedBackAdapter;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;

/**
 * 反馈：税务人员发出的某类通知（type tz/zc/cb），各条的总数、已读、未读。
 */
public class FeedBackActivity extends BaseActivity {
    private ImageView backImg;
    private TextView titleTv;
    private RecyclerView recyclerView;
    private FeedBackAdapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initView() {
        backImg = bindView(R.id.feed_back_back);
        titleTv = bindView(R.id.feed_back_title);
        recyclerView = bindView(R.id.feed_back_rv);
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        String type = getIntent().getStringExtra("type");
        // Only zc and cb get their own titles; any other value, including a missing extra read as
        // null, falls back to 税务通知反馈.
        titleTv.setText("zc".equals(type) ? "政策推送反馈" : "cb".equals(type) ? "催报催缴反馈" : "税务通知反馈");
        adapter = new FeedBackAdapter(this, PreferencesUtils.getSharePreStr(this, "token"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(50)
                .url("https://www.tax-service.example/SBB/client/taxagentNoticeApp/findNoticeStatisticsList")
                .withParam("type", type)
                .withIdentity().build())
                .runOnUI().success(response -> {
            FeedBackEntity entity = new Gson().fromJson(response.get(), FeedBackEntity.class);
            // When the result is false or data is null, the adapter is left as it was and nothing
            // is shown.
            if (entity.isResult() && entity.getData() != null) {
                adapter.setData(entity.getData().getNoticeStatisticsList(), false);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
