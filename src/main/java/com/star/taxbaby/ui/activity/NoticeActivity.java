/*
 * Shows one of three notice lists, chosen by the title passed in the "tittleName" extra, and opens
 * NoticeDetailActivity for a tapped row. fetchData maps the title to a noticeTax.type: 3 with a
 * source of cb or cj, 1, or 2. It then builds a signed POST and queues it, and the shared
 * onResponseListener parses the reply and replaces entity and the ListView adapter. The cb/cj tab
 * clicks send the same kind of request with a different source. entity is shared state: row clicks
 * read ids from it by position, so it must match what the list shows.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.TaxNoticeEntity;
import com.star.taxbaby.ui.adapter.NoticeLvAdapter;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.PreferencesUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

public class NoticeActivity extends BaseActivity {
    /**
     * Passed both as the argument to NoHttp.newRequestQueue and as the what code of every request.
     * The listener never checks what, so every reply is handled the same way.
     */
    private static final int NOHTTP_REGISTER = 1;


    private ImageView backImg;
    private TextView tittleName;
    private ListView listView;
    private TextView cbTv;
    private View cbView;
    private TextView cjTv;
    private View cjView;
    private LinearLayout cbcjLine;


    private String nameStr;
    private String token;

    private TaxNoticeEntity entity;

    private NoticeLvAdapter adapter;
    private RequestQueue requestQueue;

    @Override
    protected int getLayout() {
        return R.layout.activity_notice;
    }

    @Override
    protected void initView() {
        backImg = bindView(R.id.notice_back);
        tittleName = bindView(R.id.notice_tittle_name);
        listView = bindView(R.id.notice_lv);

        cbcjLine=bindView(R.id.notice_cbcj_line);
        cbTv = bindView(R.id.notice_cbcj_cb_tv);
        cbView = bindView(R.id.notice_cbcj_cb_view);
        cjTv = bindView(R.id.notice_cbcj_cj_tv);
        cjView = bindView(R.id.notice_cbcj_cj_view);
    }

    @Override
    protected void initData() {
        requestQueue = NoHttp.newRequestQueue(NOHTTP_REGISTER);
        // The token is read from preferences here and forwarded to the detail screen in the
        // row-click intent.
        token = PreferencesUtils.getSharePreStr(this, "token");
        nameStr = getIntent().getStringExtra("tittleName");
        tittleName.setText(nameStr);
        fetchData();
    }

    /**
     * A title other than the three case labels matches no case, so no request is sent and the list
     * stays empty. Each branch sends only pageSize 20 and pageIndex 1.
     */
    private void fetchData() {
        switch (nameStr) {
            case "催报催缴":
                // Only the first title shows the cb/cj tab strip. It starts with cb highlighted in
                // the accent colour with its underline view visible, and cj in black with its
                // underline hidden.
                cbcjLine.setVisibility(View.VISIBLE);
                cbTv.setTextColor(Color.parseColor("#3bb5c1"));
                cbView.setVisibility(View.VISIBLE);
                cjTv.setTextColor(Color.parseColor("#000000"));
                cjView.setVisibility(View.INVISIBLE);

                long cbTimestamp = DataUtils.getTimeStamp();
                Request<String> request = NoHttp.createStringRequest("https://www.tax-service.example/SBB/client/taxpayerNoticeApp/findTaxNoticeList", RequestMethod.POST);
                request.add("noticeTax.type", 3);
                request.add("noticeTax.source", "cb");
                request.add("pageSize", 20);
                request.add("pageIndex", 1);
                request.add("token", token);
                request.add("timestamp", cbTimestamp);
                // The sign is the MD5 of the same parameters in alphabetical key order, joined by
                // &, with the salt pair last. For this branch the string starts
                // "noticeTax.source=cb&noticeTax.type=3&pageIndex=1&pageSize=20&timestamp=". Any
                // parameter change must be made in both places.
                request.add("sign", MD5.get32MD5Str("noticeTax.source=cb&noticeTax.type=3&pageIndex=1&pageSize=20&timestamp=" + cbTimestamp + "&token=" + token + "&__salt__=SALT_PLACEHOLDER"));
                requestQueue.add(NOHTTP_REGISTER, request, onResponseListener);
                break;
            case "税务通知":

                // The other two titles hide the tab strip and carry no source parameter. They
                // differ only in noticeTax.type, which is 1 here and 2 below.
                cbcjLine.setVisibility(View.GONE);
                long timestamp = DataUtils.getTimeStamp();
                Request<String> request1 = NoHttp.createStringRequest("https://www.tax-service.example/SBB/client/taxpayerNoticeApp/findTaxNoticeList", RequestMethod.POST);
                request1.add("noticeTax.type", 1);
                request1.add("pageSize", 20);
                request1.add("pageIndex", 1);
                request1.add("token", token);
                request1.add("timestamp", timestamp);
                request1.add("sign", MD5.get32MD5Str("noticeTax.type=1&pageIndex=1&pageSize=20&timestamp=" + timestamp + "&token=" + token + "&__salt__=SALT_PLACEHOLDER"));

                requestQueue.add(NOHTTP_REGISTER, request1, onResponseListener);
                break;
            case "政策推送":
                cbcjLine.setVisibility(View.GONE);
                long policyTimestamp = DataUtils.getTimeStamp();
                Request<String> request2 = NoHttp.createStringRequest("https://www.tax-service.example/SBB/client/taxpayerNoticeApp/findTaxNoticeList", RequestMethod.POST);
                request2.add("noticeTax.type", 2);
                request2.add("pageSize", 20);
                request2.add("pageIndex", 1);
                request2.add("token", token);
                request2.add("timestamp", policyTimestamp);
                request2.add("sign", MD5.get32MD5Str("noticeTax.type=2&pageIndex=1&pageSize=20&timestamp=" + policyTimestamp + "&token=" + token + "&__salt__=SALT_PLACEHOLDER"));
                requestQueue.add(NOHTTP_REGISTER, request2, onResponseListener);
                break;
        }
    }

    /**
     * Handles every list reply by parsing it into a new entity. Only when the result flag is true
     * does it build a fresh adapter, so the ListView shows the new data.
     */
    private OnResponseListener<String> onResponseListener = new SimpleResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            entity = new TaxNoticeEntity();
            Gson gson = new Gson();
            entity = gson.fromJson(response.get(), TaxNoticeEntity.class);
            if (entity.isResult()) {
                adapter = new NoticeLvAdapter(entity);
                listView.setAdapter(adapter);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here reloads the list each time the screen returns to the front, for example
        // after a detail view. For the first title this also resets the tabs to cb, even if cj was
        // selected.
        fetchData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is created only in initData, so this relies on initData having run first.
        requestQueue.stop();
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener((view) -> {
            finish();
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, NoticeDetailActivity.class);
            // Each extra reads the notice at the tapped position from entity. The detail screen
            // uses id, noticeTaxId and isRead to build its signed URL and choose the read icon.
            intent.putExtra("id", entity.getData().getNoticeList().get(position).getId());
            intent.putExtra("tittleName", nameStr);
            intent.putExtra("token", token);
            intent.putExtra("isRead", entity.getData().getNoticeList().get(position).getReadFlag());
            intent.putExtra("noticeTaxId",entity.getData().getNoticeList().get(position).getNoticeTaxId());
            startActivity(intent);
        });

        // Repeats the cb branch of fetchData after moving the highlight to cb, so keep both in
        // step when the request changes.
        cbTv.setOnClickListener((view) -> {
            cbTv.setTextColor(Color.parseColor("#3bb5c1"));
            cbView.setVisibility(View.VISIBLE);
            cjTv.setTextColor(Color.parseColor("#000000"));
            cjView.setVisibility(View.INVISIBLE);

            long timestamp = DataUtils.getTimeStamp();
            Request<String> request = NoHttp.createStringRequest("https://www.tax-service.example/SBB/client/taxpayerNoticeApp/findTaxNoticeList", RequestMethod.POST);
            request.add("noticeTax.type", 3);
            request.add("noticeTax.source", "cb");
            request.add("pageSize", 20);
            request.add("pageIndex", 1);
            request.add("token", token);
            request.add("timestamp", timestamp);
            request.add("sign", MD5.get32MD5Str("noticeTax.source=cb&noticeTax.type=3&pageIndex=1&pageSize=20&timestamp=" + timestamp + "&token=" + token + "&__salt__=SALT_PLACEHOLDER"));
            requestQueue.add(NOHTTP_REGISTER, request, onResponseListener);
        });

        // The cj tab sends the same type 3 request with source cj, so its signed string starts
        // "noticeTax.source=cj&noticeTax.type=3".
        cjTv.setOnClickListener((view) -> {
            cjTv.setTextColor(Color.parseColor("#3bb5c1"));
            cjView.setVisibility(View.VISIBLE);
            cbTv.setTextColor(Color.parseColor("#000000"));
            cbView.setVisibility(View.INVISIBLE);

            long timestamp = DataUtils.getTimeStamp();
            Request<String> request = NoHttp.createStringRequest("https://www.tax-service.example/SBB/client/taxpayerNoticeApp/findTaxNoticeList", RequestMethod.POST);
            request.add("noticeTax.type", 3);
            request.add("noticeTax.source", "cj");
            request.add("pageSize", 20);
            request.add("pageIndex", 1);
            request.add("token", token);
            request.add("timestamp", timestamp);
            request.add("sign", MD5.get32MD5Str("noticeTax.source=cj&noticeTax.type=3&pageIndex=1&pageSize=20&timestamp=" + timestamp + "&token=" + token + "&__salt__=SALT_PLACEHOLDER"));
            requestQueue.add(NOHTTP_REGISTER, request, onResponseListener);
        });

    }

}
