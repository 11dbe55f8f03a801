/*
 * Shows a paged list of taxpayer records for one assessment entry, whose title, code, level and
 * bind flag arrive as intent extras. initData reads the extras and, when the type extra is "1",
 * requests page 1. The scroll listener then requests each following page as the user nears the end
 * of the list. pageIndex, hasMore and isLoadingMore are shared between the scroll listener and the
 * request callbacks. The listener advances the page and sets the loading flag; the callbacks clear
 * the flag, stop paging once a short or last page arrives, or step the page back after a failed
 * load.
 */
package com.star.taxbaby.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.BDHSEntity;
import com.star.taxbaby.ui.adapter.BDHSRvAdapter;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;

/**
 * 功能描述：明细
 */
public class DataAssessDetailActivity extends BaseActivity {
    private ImageView backImg;
    private TextView tittleName;
    private RecyclerView recyclerView;
    private BDHSRvAdapter adapter;
    private BDHSEntity entity;
    private String bindFlag;
    private String type;
    private int pageIndex = 1;       // 当前页面

    private boolean hasMore = true;  //是否有更多数据
    private boolean isLoadingMore = false;  //是否正在加载更多
    /**
     * With 10, a list of 20 items starts loading the next page once item 10 is the last one
     * visible (10 >= 20 - 10).
     */
    private int earlyCountForAutoLoad = 10; //提前多少个开始自动加载


    @Override
    protected int getLayout() {
        return R.layout.activity_bdhs;
    }

    @Override
    protected void initView() {
        backImg = bindView(R.id.bdhs_back);
        tittleName = bindView(R.id.bdhs_name);
        adapter = new BDHSRvAdapter(this);
        recyclerView = bindView(R.id.bdhs_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // While a page is in flight, or once the last page has arrived, scrolling starts
                // no request, so each page is asked for only once at a time.
                if (isLoadingMore || !hasMore) {
                    return;
                }
                //newState = SCROLL_STATE_IDLE 滚动停止
                //newState = SCROLL_STATE_DRAGGING 用户拖拽滚动
                //newState = SCROLL_STATE_SETTLING 惯性滚动
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    int allItem = recyclerView.getAdapter().getItemCount();
                    // lastItem > 0 keeps an empty or not yet laid out list (position -1 or 0) from
                    // triggering a load. The page number is advanced before the request, so the
                    // builder sends the next page.
                    if (lastItem > 0 && lastItem >= allItem - earlyCountForAutoLoad) {
                        pageIndex++;
                        isLoadingMore = true;
                        fetchAssessDetails();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        tittleName.setText(getIntent().getStringExtra("name"));
        bindFlag = getIntent().getStringExtra("bindFlag");
        type = getIntent().getStringExtra("type");
        // Only type "1" loads data; any other type leaves the list empty.
        if (type.equals("1")) {
            fetchAssessDetails();
        }
    }

    /**
     * 功     能：列表
     **/
    private void fetchAssessDetails() {
        // Sends the dm and level extras with the bind flag and the current page at 20 rows per
        // page; that size must match the 20 in the short-page check below.
        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(NoHttpRequestResultHandler.ASSESS_DETAIL_LIST)
                .url("https://www.taxportal.example/SBB/client/taxagentNoticeApp/findAssessDetailList")
                .withParam("assessDm", getIntent().getStringExtra("dm"))
                .withParam("level", getIntent().getStringExtra("level"))
                .withParam("bindFlag", bindFlag)
                .withPage(20, pageIndex)
                .withIdentity()
                .build())
                .runOnUI()
                .success(response -> {
                    isLoadingMore = false;
                    try {
                        Gson gson = new Gson();
                        entity = gson.fromJson(response.get(), BDHSEntity.class);
                        if (entity.isResult()) {
                            adapter.setData(entity.getData().getBindTaxpayerList(), true);
                            adapter.notifyDataSetChanged();
                            // A page with fewer than 20 rows, or a page number equal to the
                            // server's page count, is the last one; e.g. with pageCount 3, paging
                            // stops after page 3 loads.
                            if (entity.getData().getBindTaxpayerList().size() < 20 || entity.getData().getPageCount() == pageIndex) {
                                hasMore = false;
                            }
                        } else if (pageIndex > 1) {
                            // the page was not loaded: the next scroll asks for it again
                            pageIndex--;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .fail(response -> {
                    // Stepping back keeps the page number on the last page that loaded, so the
                    // next scroll retries the same page; page 1 is never lowered.
                    isLoadingMore = false;
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                })
        ;
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(v -> finish());
    }
}
