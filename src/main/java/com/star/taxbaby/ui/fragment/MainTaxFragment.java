/*
 * Shows the signed-in taxpayer's profile from stored preferences and a three-column grid of
 * service entries that the server switches on or off. initData fills the header views from
 * preferences, attaches the shared adapter and then starts five requests. Two are POSTs sent
 * through NoHttpRequestManager with withIdentity; three are GETs on a private NoHttp queue. Each
 * response that passes its checks adds entries to the adapter and refreshes the grid, so entries
 * appear in the order responses are handled, not the order of the calls. Tapping an entry opens
 * WebActivity with a title and a URL that carries the stored token.
 */
package com.star.taxbaby.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseFragment;
import com.star.taxbaby.entity.AppBtnEntity;
import com.star.taxbaby.entity.NSRShowQueueBtnEntity;
import com.star.taxbaby.entity.ShowNavigateTaxBtnEntity;
import com.star.taxbaby.entity.ShowRaxForEcastingBtnEntity;
import com.star.taxbaby.entity.ShowTaxCostPayBtnEntity;
import com.star.taxbaby.ui.activity.WebActivity;
import com.star.taxbaby.ui.adapter.DynamicMenuAdapter;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

public class MainTaxFragment extends BaseFragment {
    private SimpleDraweeView ivHead;
    private TextView tvNsrsbh;
    private TextView tvCompany;
    private TextView tvIdentity;
    private RecyclerView recyclerView;
    private DynamicMenuAdapter dynamicMenuAdapter;
    private TextView tvType;
    /**
     * Read once in initData; every click handler appends this value to its URL when the entry is
     * tapped.
     */
    private String token;
    /**
     * Created in initData and stopped in onDestroyView; only the three GET requests use it.
     */
    private RequestQueue requestQueue;

    @Override
    protected int getLayout() {
        return R.layout.fragment_main_tax;
    }

    /**
     * initData writes to these fields, so the views must be bound before initData runs.
     */
    @Override
    protected void initViews(View view) {
        ivHead = findId(R.id.iv_head);
        tvNsrsbh = findId(R.id.tv_nsrsbh);
        tvCompany = findId(R.id.tv_company);
        tvIdentity = findId(R.id.tv_identity);
        tvType = findId(R.id.tv_type);
        recyclerView = findId(R.id.menu_list);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // With a pool size of one, the three GET requests on this queue run one after another.
        requestQueue = NoHttp.newRequestQueue(1);
        token = PreferencesUtils.getSharePreStr(getActivity(), "token");
        //初始化个人信息
        String nsrsbh = PreferencesUtils.getSharePreStr(getActivity(), "nsrsbh");
        tvNsrsbh.setText(nsrsbh);
        String nickName = PreferencesUtils.getSharePreStr(getActivity(), "nickName");
        tvCompany.setText(nickName);
        String rylxStr = PreferencesUtils.getSharePreStr(getActivity(), "rylx");
        tvType.setText(rylxStr);
        String identityCard = PreferencesUtils.getSharePreStr(getActivity(), "identityCard");
        // TextUtils.isEmpty treats null and "" alike, so a missing identity card hides the row
        // instead of showing blank text.
        if (!TextUtils.isEmpty(identityCard)) {
            tvIdentity.setText(identityCard);
        } else {
            tvIdentity.setVisibility(View.GONE);
        }
        String avatar = PreferencesUtils.getSharePreStr(getActivity(), "avatar");
        // The image loads only when a path is stored, and it is always requested at 300 by 300;
        // otherwise the drawee keeps whatever it shows by default.
        if (!TextUtils.isEmpty(avatar)) {
            ivHead.setImageURI("https://www.tax-service.example/SBB/client/common/viewImage?path=" + avatar + "&width=300&height=300");
        }

        dynamicMenuAdapter = new DynamicMenuAdapter(getContext());
        // Span count 3 lays entries out three per row, e.g. five entries fill one full row and two
        // cells of the next.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        //设定数据源
        recyclerView.setAdapter(dynamicMenuAdapter);
        // Each call only starts a request; the grid fills later as the responses are handled.
        showBtn();
        showPdjhBtn();
        showSfjnBtn();
        showDstBtn();
        showSsybBtn();
    }

    /**
     * 个性化应用按钮
     */
    private void showBtn() {
        // A POST carrying the user's identity returns a list of configurable menu items, all of
        // which are added at once.
        NoHttpRequestManager.addRequest(RequestParams.builder().post().what(NoHttpRequestResultHandler.SHOW_APP_BTN)
                .url("https://www.tax-service.example/SBB/client/systemCommonApp/showAppBtn").withIdentity().build()).runOnUI()
                .success(response -> {
                    try {
                        AppBtnEntity entity = new Gson().fromJson(response.get(), AppBtnEntity.class);
                        // An empty list adds nothing. A null meunList would throw inside the try
                        // and be caught, so the grid is left unchanged in that case too.
                        if (entity != null && entity.result && entity.data != null && !entity.data.meunList.isEmpty()) {
                            for (final AppBtnEntity.DataBean.MenuBean menu : entity.data.meunList) {
                                // The display URL has no token. The click URL adds "&token="
                                // directly, so it expects menu.url to already hold a query string,
                                // e.g. "/a?x=1" becomes ".../SBB/a?x=1&token=T".
                                dynamicMenuAdapter.addMenu(menu.image, menu.code, menu.name, "https://www.tax-service.example/SBB" + menu.url, v -> {
                                    Intent intent = new Intent(getContext(), WebActivity.class);
                                    intent.putExtra("TITLE", menu.name);
                                    String url = "https://www.tax-service.example/SBB" + menu.url + "&token=" + token;
                                    intent.putExtra("URL", url);
                                    startActivity(intent);
                                });
                            }
                            // One refresh after the whole loop, rather than one per added item.
                            dynamicMenuAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Parse or adapter errors are only printed; the fragment shows no message
                        // for them.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * 获取排队叫号按钮信息
     */
    private void showPdjhBtn() {
        NoHttpRequestManager.addRequest(RequestParams.builder().post().what(NoHttpRequestResultHandler.SHOW_QUEUE_BTN)
                .url("https://www.tax-service.example/SBB/client/systemCommonApp/showQueueBtn").withIdentity().build()).runOnUI()
                .success(response -> {
                    try {
                        NSRShowQueueBtnEntity entity = new Gson().fromJson(response.get(), NSRShowQueueBtnEntity.class);
                        // The entry is added only when showQueueBtn is exactly 1; any other value,
                        // or result false, adds no entry.
                        if (entity != null && entity.result && entity.data != null && entity.data.showQueueBtn == 1) {
                            dynamicMenuAdapter.addMenu(R.mipmap.ic_pdjh, "排队叫号", v -> {
                                Intent intent = new Intent(getContext(), WebActivity.class);
                                intent.putExtra("TITLE", "排队叫号");
                                // parentCode is sent empty, so the web page opens its menu without
                                // a parent code.
                                String url = "https://www.tax-service.example/SBB/client/queue/showQueueMenu?parentCode=&token=" + token;
                                intent.putExtra("URL", url);
                                startActivity(intent);
                            });
                            dynamicMenuAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * 税费缴纳
     */
    private void showSfjnBtn() {
        // A plain GET with no identity or token attached; the server answers with a single on/off
        // flag.
        Request<String> request = NoHttp.createStringRequest("https://www.tax-service.example/SBB/client/systemCommonApp/showTaxCostPayBtn", RequestMethod.GET);
        // The what value 1 is also used by showSsybBtn. Each request has its own listener object,
        // so the callbacks never need to tell the two apart.
        requestQueue.add(1, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    ShowTaxCostPayBtnEntity entity = new Gson().fromJson(response.get(), ShowTaxCostPayBtnEntity.class);
                    if (entity != null && entity.result && entity.data != null && entity.data.showTaxCostPayBtn == 1) {
                        // Uses a local icon and a fixed label, unlike the server-supplied image
                        // and name in showBtn.
                        dynamicMenuAdapter.addMenu(R.mipmap.ic_sfjn, "税费缴纳", v -> {
                            Intent intent = new Intent(getContext(), WebActivity.class);
                            intent.putExtra("TITLE", "税费缴纳");
                            String url = "https://www.tax-service.example/SBB/client/common/redirectUrl?type=sfjn&token=" + token;
                            intent.putExtra("URL", url);
                            startActivity(intent);
                        });
                        dynamicMenuAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request adds no entry and shows nothing, so the grid simply lacks this
            // button.
            @Override
            public void onFailed(int what, Response<String> response) {
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 导税通
     */
    private void showDstBtn() {
        Request<String> request = NoHttp.createStringRequest("https://www.tax-service.example/SBB/client/systemCommonApp/showNavigateTaxBtn", RequestMethod.GET);
        // The what value here is 3. It is unused inside the callbacks, so only the request and its
        // listener matter.
        requestQueue.add(3, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // There is no try block here, so a body Gson cannot parse throws out of onSucceed
                // instead of being printed and ignored.
                ShowNavigateTaxBtnEntity entity = new Gson().fromJson(response.get(), ShowNavigateTaxBtnEntity.class);
                // The same check as the other flag requests, on showNavigateTaxBtn: only the value
                // 1 adds the entry.
                if (entity != null && entity.result && entity.data != null && entity.data.showNavigateTaxBtn == 1) {
                    dynamicMenuAdapter.addMenu(R.mipmap.ic_dst, "导税通", v -> {
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("TITLE", "导税通");
                        String url = "https://www.tax-service.example/SBB/client/taxagentNavigateTax/findCityList?token=" + token;
                        intent.putExtra("URL", url);
                        startActivity(intent);
                    });
                    dynamicMenuAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }

            @Override
            public void onFinish(int what) {

            }
        });

    }

    /**
     * 税收预测
     */
    private void showSsybBtn() {
        // Sent on the same queue with what value 1, after the two earlier GETs have been queued.
        Request<String> request = NoHttp.createStringRequest("https://www.tax-service.example/SBB/client/systemCommonApp/showTaxForecastingBtn", RequestMethod.GET);
        requestQueue.add(1, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Like showDstBtn, there is no try block, so a parse exception leaves this
                // callback uncaught.
                ShowRaxForEcastingBtnEntity entity = new Gson().fromJson(response.get(), ShowRaxForEcastingBtnEntity.class);
                if (entity != null && entity.result && entity.data != null && entity.data.showTaxForecastingBtn == 1) {
                    // The grid label comes from the string resource txt_ssyc, while the
                    // WebActivity title below is a fixed literal, so the two can differ.
                    dynamicMenuAdapter.addMenu(R.mipmap.ic_ssyc, getString(R.string.txt_ssyc), v -> {
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("TITLE", "税收预测");
                        String url = "https://www.tax-service.example/SBB/client/taxpayerCommonWeb/editTaxForecasting?token=" + token;
                        intent.putExtra("URL", url);
                        startActivity(intent);
                    });
                    dynamicMenuAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }

            // No work on finish; the entry, if added, was already added in onSucceed.
            @Override
            public void onFinish(int what) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops only the queue created in initData. The two requests sent through
        // NoHttpRequestManager are not affected by this call.
        requestQueue.stop();
    }
}
