/*
 * Lists the taxpayers of a notice in one of two modes, chosen by the type extra. Type "1" loads a
 * bind list once through a signed NoHttp POST on a single-thread queue, handled by
 * onResponseListener. Type "2" loads notice-statistics taxpayers page by page through
 * NoHttpRequestManager. In that mode the scroll listener asks for the next page, using pageIndex,
 * hasMore and isLoadingMore, which it shares with the success and fail callbacks. The queue is
 * created in initData for both modes and stopped in onDestroy.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.BDHSEntity;
import com.star.taxbaby.entity.CSEntity;
import com.star.taxbaby.entity.DBHSTzEntity;
import com.star.taxbaby.ui.adapter.BDHSRvAdapter;
import com.star.taxbaby.ui.adapter.BDHSRvTzAdapter;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BDHSActivity extends BaseActivity {
    private ImageView backImg;
    private TextView tittleName;
    private RecyclerView recyclerView;
    private BDHSRvAdapter adapter;
    private BDHSRvTzAdapter tzAdapter;
    private String token;
    private String type;
    /**
     * Notice id from the intent, 0 when the extra is absent. It is sent as the id parameter and
     * passed as a string to the resend screen.
     */
    private int id;
    private RequestQueue requestQueue;
    private CSEntity csEntity;
    private List<CSEntity> list;
    private static final int NOHTTP_REGISTER = 1;
    private BDHSEntity entity;
    private static final int NOHTTP_REGISTER1 = 2;
    private DBHSTzEntity tzEntity;
    /**
     * Page number, starting at 1. The scroll listener increments it before a fetch, and a failed
     * or empty-result fetch on a later page rolls it back.
     */
    private int pageIndex = 1;
    private final int PAGE_SIZE = 30;
    Gson gson = new Gson();
    private String bindFlag;
    private View resendBtn;

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Ignores scroll events while a page is loading or once a short page has shown the
            // end, so the same page is not requested twice.
            if (isLoadingMore || !hasMore) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //布局管理器
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                // With 30 rows loaded and earlyCountForAutoLoad 10, stopping with row 20 or later
                // visible loads the next page, since 20 >= 30 - 10. The > 0 test keeps position 0
                // from triggering a load.
                if (lastVisibleItemPosition > 0 && lastVisibleItemPosition >= totalItemCount - earlyCountForAutoLoad) {
                    // Set before the fetch starts. Both the success and fail callbacks clear it
                    // again.
                    isLoadingMore = true;
                    pageIndex++;
                    fetchNoticeTaxpayers();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    };
    private OnResponseListener<String> onResponseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // The bind-list request is the only one queued with this listener, and it uses
            // NOHTTP_REGISTER.
            if (what == NOHTTP_REGISTER) {
                entity = new BDHSEntity();
                Gson gson = new Gson();
                entity = gson.fromJson(response.get(), BDHSEntity.class);
                if (entity.isResult()) {
                    adapter.setData(entity.getData().getBindTaxpayerList(), true);
                    adapter.notifyDataSetChanged();
                }
            } else if (what == NOHTTP_REGISTER1) {
                Log.i("=====", response.get());
                tzEntity = new DBHSTzEntity();

            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {

        }

        @Override
        public void onFinish(int what) {
            // Clears the loading flag whatever the outcome of a queued request.
            isLoadingMore = false;
        }
    };
    private boolean hasMore = true;
    private boolean isLoadingMore = false;
    /**
     * How many rows before the end the list may come to rest and still start loading the next
     * page.
     */
    private int earlyCountForAutoLoad = 10;

    @Override
    protected void initView() {
        backImg = bindView(R.id.bdhs_back);
        tittleName = bindView(R.id.bdhs_name);
        recyclerView = bindView(R.id.bdhs_rv);
        resendBtn = bindView(R.id.btn_resend);
        recyclerView.setLayoutManager(new LinearLayoutManager(BDHSActivity.this));
    }

    /**
     * Records one signing pair. The key goes into both nick and initial, and fetchBindTaxpayers
     * sorts by those.
     */
    private void setList(String nick, String value) {
        csEntity = new CSEntity();
        csEntity.setNick(nick);
        csEntity.setInitial(nick);
        csEntity.setWholePy(nick);
        csEntity.setValue(value);
        list.add(csEntity);
    }

    @Override
    protected void initData() {
        tittleName.setText(getIntent().getStringExtra("name"));
        bindFlag = getIntent().getStringExtra("bindFlag");
        token = getIntent().getStringExtra("token");
        type = getIntent().getStringExtra("type");
        id = getIntent().getIntExtra("id", 0);
        list = new ArrayList<>();
        // One worker thread. fetchBindTaxpayers uses it, and onDestroy stops it.
        requestQueue = NoHttp.newRequestQueue(1);
        if (type.equals("1")) {
            adapter = new BDHSRvAdapter(BDHSActivity.this);
            recyclerView.setAdapter(adapter);
            fetchBindTaxpayers();
        } else if (type.equals("2")) {
            // A bindFlag of "0" shows a resend button that opens ResendNoticeActivity with the
            // notice id as a string.
            if ("0".equals(bindFlag)) {
                resendBtn.setVisibility(View.VISIBLE);
                resendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BDHSActivity.this, ResendNoticeActivity.class);
                        intent.putExtra("ID", String.valueOf(id));
                        startActivity(intent);
                    }
                });
            } else {
                resendBtn.setVisibility(View.GONE);
            }
            // Only this mode loads pages, so only it gets the scroll listener.
            recyclerView.addOnScrollListener(onScrollListener);
            tzAdapter = new BDHSRvTzAdapter(BDHSActivity.this);
            recyclerView.setAdapter(tzAdapter);
            fetchNoticeTaxpayers();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private void fetchNoticeTaxpayers() {
        // readFlag carries bindFlag. PAGE_SIZE and pageIndex select which slice of the list the
        // server returns.
        RequestParams params = RequestParams.builder()
                .what(NoHttpRequestResultHandler.NOTICE_STATISTICS_LIST)
                .url("https://server.example/SBB/client/taxagentNoticeApp/findNoticeStatisticsTaxpayerList")
                .withParam("token", token)
                .withParam("readFlag", bindFlag)
                .withParam("id", id)
                .withParam("timestamp", String.valueOf(System.currentTimeMillis()))
                .withPage(PAGE_SIZE, pageIndex)
                .withIdentity()
                .build();
        NoHttpRequestManager.addRequest(params)
                .runOnUI()
                .success(response -> {
                    isLoadingMore = false;
                    tzEntity = gson.fromJson(response.get(), DBHSTzEntity.class);
                    if (tzEntity.isResult() && tzEntity.getData() != null) {
                        List<DBHSTzEntity.DataBean.NoticeStatisticsTaxpayerListBean> list =
                                tzEntity.getData().getNoticeStatisticsTaxpayerList();
                        // A page shorter than PAGE_SIZE is the last one. For example, 12 rows on
                        // page 3 sets hasMore false, and the scroll listener stops asking for
                        // pages.
                        if (list.size() < PAGE_SIZE) {
                            hasMore = false;
                        }
                        // The adapter's second argument separates the first page from later ones.
                        if (pageIndex == 1) {
                            tzAdapter.setData(list, false);
                        } else {
                            tzAdapter.setData(list, true);
                        }
                        tzAdapter.notifyDataSetChanged();
                    } else if (pageIndex > 1) {
                        // the page was not loaded: the next scroll asks for it again
                        pageIndex--;
                    }
                })
                .fail(response -> {
                    isLoadingMore = false;
                    // Undoes the scroll listener's increment so the next scroll retries the same
                    // page. Page 1 is never decremented, so the index stays at least 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                });

    }

    private void fetchBindTaxpayers() {
        Request<String> request2 = NoHttp.createStringRequest("https://server.example/SBB/client/taxagentNoticeApp/findBindTaxpayerList", RequestMethod.POST);
        // Each parameter is recorded twice, once in list for the signature and once on the
        // request. The sign therefore covers exactly the values sent.
        setList("token", token);
        setList("bindFlag", bindFlag);
        long timestamp = DataUtils.getTimeStamp();
        setList("timestamp", "" + timestamp);
        request2.add("token", token);
        request2.add("bindFlag", bindFlag);
        request2.add("timestamp", timestamp);
        // Sorts pairs by key, with any "#" key last and equal keys ordered by nick. The keys here
        // come out as bindFlag, timestamp, token.
        Collections.sort(list, new Comparator<CSEntity>() {
            @Override
            public int compare(CSEntity lhs, CSEntity rhs) {
                if (lhs.getInitial().equals(rhs.getInitial())) {
                    return lhs.getNick().compareTo(rhs.getNick());
                } else {
                    if ("#".equals(lhs.getInitial())) {
                        return 1;
                    } else if ("#".equals(rhs.getInitial())) {
                        return -1;
                    }
                    return lhs.getInitial().compareTo(rhs.getInitial());
                }
            }
        });
        //拼接所有值
        String params = "";
        for (CSEntity entity : list
                ) {
            // This builds "bindFlag=B&timestamp=T&token=K&". The substring below drops the
            // trailing "&".
            params += entity.getInitial() + "=" + entity.getValue() + "&";
        }
        // The joined pairs plus a fixed salt parameter are hashed with MD5 and sent as the sign
        // parameter.
        request2.add("sign", MD5.get32MD5Str(params.substring(0, params.length() - 1) + "&__salt__=YOUR_SIGN_SALT"));
        // Queued under NOHTTP_REGISTER, so onSucceed passes the reply's bind list to the adapter.
        requestQueue.add(NOHTTP_REGISTER, request2, onResponseListener);
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BDHSActivity.this.finish();
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bdhs;
    }

}
