/*
 * Lists directory companies that match the filters passed in the launching intent, twenty per
 * page, with pull-to-refresh and load-more. fetchData turns the non-empty filters into request
 * parameters, asks for page pageIndex and hands the reply to a callback, then installs the refresh
 * and load-more handlers again. pageIndex holds the next page to request: the first load and each
 * refresh set it to 2 once page 1 arrives, and each successful load-more moves it forward. Tapping
 * a row opens MingLuDetailActivity with that company's fields as extras and type 1, so the detail
 * screen shows them without a fetch.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.MingLuListEntity;
import com.star.taxbaby.ui.adapter.MingLuListLvAdapter;
import com.star.taxbaby.util.Consumer;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MingLuListActivity extends BaseActivity {
    private ImageView backImg;
    private ListView listView;
    /**
     * Filter values from extras: hyId, lxId, sfId and name are tested with equals in fetchData,
     * while the region codes and zcId go through TextUtils.
     */
    private String hyId = "", lxId = "", sfId = "", zcId = "", provinceCode, cityCode, countyCode, name;
    private MingLuListEntity entity;
    private MingLuListLvAdapter adapter;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Next page to request, starting at 1.
     */
    private int pageIndex = 1;

    @Override
    protected void initView() {
        backImg = bindView(R.id.ming_lu_list_back);
        listView = bindView(R.id.ming_lu_list_lv);
        ptrClassicFrameLayout = bindView(R.id.test_list_view_frame);

    }

    @Override
    protected void initData() {
        provinceCode = getIntent().getStringExtra("province");
        cityCode = getIntent().getStringExtra("city");
        countyCode = getIntent().getStringExtra("county");
        hyId = getIntent().getStringExtra("hyId");
        lxId = getIntent().getStringExtra("lxId");
        sfId = getIntent().getStringExtra("sfId");
        zcId = getIntent().getStringExtra("zcId");
        name = getIntent().getStringExtra("name");

        // Load-more is switched on only after a first page loads successfully.
        fetchData(response -> {
            Log.i("======名录list", response.get());
            entity = new Gson().fromJson(response.get(), MingLuListEntity.class);
            if (entity.isResult()) {
                adapter = new MingLuListLvAdapter(entity);
                // Page 1 is now shown, so the next request asks for page 2.
                pageIndex = 2;
                runOnUiThread(() -> listView.setAdapter(adapter));
            } else {
                Toast.makeText(this, entity.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Without a first page there is nothing to load more of.
            if (entity.isResult() && !ptrClassicFrameLayout.isLoadMoreEnable()) {
                ptrClassicFrameLayout.setLoadMoreEnable(true);
            }
        });

    }

    private void fetchData(Consumer<Response<String>> consumer) {
        Map<String, Object> params = new HashMap<>();
        // Empty filters are left out; province, city, county and zcId are also skipped when null.
        if (!hyId.equals("")) {
            params.put("industryCode", hyId);
        }
        if (!sfId.equals("")) {
            params.put("taxPayerIdentity", sfId);
        }
        if (!lxId.equals("")) {
            params.put("taxPayerNature", lxId);
        }
        if (!name.equals("")) {
            params.put("companyName", name);
        }
        if (!TextUtils.isEmpty(provinceCode)) {
            params.put("province", provinceCode);
        }
        if (!TextUtils.isEmpty(cityCode)) {
            params.put("city", cityCode);
        }
        if (!TextUtils.isEmpty(countyCode)) {
            params.put("county", countyCode);
        }
        if (!TextUtils.isEmpty(zcId)) {
            params.put("registFlag", zcId);
        }


        // withPage(20, pageIndex) sends page size 20 and the current pageIndex, so callers must
        // set pageIndex before calling.
        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(NoHttpRequestResultHandler.COMPANY_LIST)
                .url("https://www.taxservice.example/SBB/client/systemCommonApp/findCompanyList")
                .post()
                .withParams(params)
                .withPage(20, pageIndex)
                .withIdentity().build())
                .runOnUI()
                .success(consumer);

        // Runs after every request, including refreshes and load-mores, so both handlers are set
        // again each time.
        initPtr();


    }

    private void initPtr() {
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A failed refresh leaves the shown list, its rows' data and its next page as they
                // were.
                final int nextPage = pageIndex;
                // Refresh always asks for page 1.
                pageIndex = 1;
                fetchData(response -> {
                    Log.i("======名录list", response.get());
                    MingLuListEntity result = new Gson().fromJson(response.get(), MingLuListEntity.class);
                    if (result.isResult()) {
                        entity = result;
                        adapter = new MingLuListLvAdapter(entity);
                        pageIndex = 2;
                        runOnUiThread(() -> listView.setAdapter(adapter));
                    } else {
                        pageIndex = nextPage;
                        Toast.makeText(MingLuListActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Called on success and on failure alike so the refresh indicator stops.
                    ptrClassicFrameLayout.refreshComplete();
                    if (result.isResult() && !ptrClassicFrameLayout.isLoadMoreEnable()) {
                        ptrClassicFrameLayout.setLoadMoreEnable(true);
                    }
                });
            }
        });

        ptrClassicFrameLayout.setOnLoadMoreListener(() -> {
            // Captures the shown company list before the request. New rows are appended to it in
            // place, so item clicks, which read entity's list by position, stay aligned with the
            // rows.
            final List<MingLuListEntity.DataBean.CompanyListBean> list = entity.getData().getCompanyList();
            fetchData(response -> {
                MingLuListEntity entity = new Gson().fromJson(response.get(), MingLuListEntity.class);
                if (entity.isResult()) {
                    final List<MingLuListEntity.DataBean.CompanyListBean> listBeans = entity.getData().getCompanyList();
                    // Example with pageCount 3: page 2 arrives, pageIndex becomes 3 and its rows
                    // are added; page 3 makes it 4; the next request asks for page 4, and since 4
                    // > 3 its rows are dropped and load-more is switched off.
                    if (pageIndex <= entity.getData().getPageCount()) {
                        pageIndex++;
                        list.addAll(listBeans);
                        adapter.notifyDataSetChanged();
                    } else {
                        ptrClassicFrameLayout.setLoadMoreEnable(false);
                    }
                } else {
                    Toast.makeText(this, entity.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Ends the load-more state whatever the outcome.
                ptrClassicFrameLayout.loadMoreComplete(true);
            });
        });
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(view -> finish());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(MingLuListActivity.this, MingLuDetailActivity.class);
            // Each extra is read from entity's company list at the tapped position; entity is the
            // list from the last first load or refresh, extended by load-more.
            intent.putExtra("name", entity.getData().getCompanyList().get(position).getTaxPayerName());
            intent.putExtra("identity", entity.getData().getCompanyList().get(position).getIdentity());
            intent.putExtra("cellPhone", entity.getData().getCompanyList().get(position).getCellphone());
            intent.putExtra("gs", entity.getData().getCompanyList().get(position).getCompanyName());
            intent.putExtra("job", entity.getData().getCompanyList().get(position).getTaxPayerIdentityName());
            intent.putExtra("jyfw", entity.getData().getCompanyList().get(position).getJyfw());
            intent.putExtra("imUserName", entity.getData().getCompanyList().get(position).getImUsername());
            // The empty avatar and type 1 make the detail screen use these extras rather than
            // requesting the profile.
            intent.putExtra("avatar", "");
            intent.putExtra("type", 1);
            intent.putExtra("nsrlx", entity.getData().getCompanyList().get(position).getNsrlx());
            intent.putExtra("hymc", entity.getData().getCompanyList().get(position).getHymc());
            startActivity(intent);
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_ming_lu_list;
    }
}
