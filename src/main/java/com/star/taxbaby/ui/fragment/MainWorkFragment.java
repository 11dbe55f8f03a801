/*
 * Builds the work tab's menu grid and its three header buttons, and opens other screens from them.
 * initData reads the stored login token and fills a three-column grid with three fixed entries,
 * each of which raises a two-button dialog. It then attaches the adapter and asks the server for
 * extra entries, which the reply handler appends. Each entry built from a server reply opens
 * WebActivity with a title and a URL ending in the token field, read when the entry is clicked.
 * The request queue created in initData is stopped in onDestroyView.
 */
package com.star.taxbaby.ui.fragment;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseFragment;
import com.star.taxbaby.entity.AppBtnEntity;
import com.star.taxbaby.entity.SWRYShowQueueBtnEntity;
import com.star.taxbaby.entity.ShowNavigateTaxBtnEntity;
import com.star.taxbaby.entity.ShowRaxForEcastingBtnEntity;
import com.star.taxbaby.entity.ShowTaxCostPayBtnEntity;
import com.star.taxbaby.ui.activity.AgentNoticeActivity;
import com.star.taxbaby.ui.activity.DataStatisticalActivity;
import com.star.taxbaby.ui.activity.FeedBackActivity;
import com.star.taxbaby.ui.activity.SearchActivity;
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

/**
 * The fragment is itself the click listener for the header views, so onClick tells them apart by
 * reference.
 */
public class MainWorkFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Looked up in initViews; onClick compares clicked views against these exact references.
     */
    private View btnManageNsr, btnManageNsrRegister, btnSearch;
    private RecyclerView recyclerView;

    /**
     * Shared by initData and every response callback; each callback appends entries and then calls
     * notifyDataSetChanged.
     */
    private DynamicMenuAdapter dynamicMenuAdapter;
    /**
     * Set once in initData and concatenated into web URLs when an entry is clicked; a null value
     * would be joined as the text "null", as Java string concatenation does.
     */
    private String token;
    /**
     * Created in initData with one worker thread, so requests added to it run one at a time.
     */
    private RequestQueue requestQueue;

    @Override
    protected int getLayout() {
        return R.layout.fragment_main_work;
    }

    @Override
    protected void initViews(View view) {
        // These lookups have to happen before initData and initListeners, which dereference the
        // fields.
        btnManageNsr = findId(R.id.btn_manage_nsr);
        btnManageNsrRegister = findId(R.id.btn_manage_nsr_register);
        btnSearch = findId(R.id.btn_search);
        recyclerView = findId(R.id.menu_list);

    }

    @Override
    protected void initData() {
        requestQueue = NoHttp.newRequestQueue(1);
        // Read before any entry exists, so every click handler finds the token already set.
        token = PreferencesUtils.getSharePreStr(getActivity(), "token");

        dynamicMenuAdapter = new DynamicMenuAdapter(getContext());
        // Three spans per row, filled left to right, so the fourth item starts a second row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The dialog message repeats the entry title. The negative button ("发布") opens
        // AgentNoticeActivity with that title and source "gg". The positive button ("反馈") opens
        // FeedBackActivity with a per-entry type code. The receiving activities must read these
        // same extra keys.
        dynamicMenuAdapter.addMenu(R.mipmap.ic_swtz, "税务通知",
                v -> new AlertDialog.Builder(getContext())
                        .setMessage("税务通知")
                        .setNegativeButton("发布", (dialog, which) -> {
                            Intent intent = new Intent(getActivity(), AgentNoticeActivity.class);
                            intent.putExtra("tittleName", "税务通知");
                            intent.putExtra("source", "gg");
                            startActivity(intent);

                        })
                        .setPositiveButton("反馈", (dialog, which) -> {
                            Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                            // Only the type code differs between the three feedback intents: "tz"
                            // here, "zc" and "cb" in the next two entries.
                            intent.putExtra("type", "tz");
                            startActivity(intent);
                        })
                        .show());

        // Same dialog pattern as the entry above, with its own title and feedback code "zc".
        dynamicMenuAdapter.addMenu(R.mipmap.ic_zcts, "政策推送",
                v -> new AlertDialog.Builder(getContext())
                        .setMessage("政策推送")
                        .setNegativeButton("发布", (dialog, which) -> {
                            Intent intent = new Intent(getActivity(), AgentNoticeActivity.class);
                            intent.putExtra("tittleName", "政策推送");
                            intent.putExtra("source", "gg");
                            startActivity(intent);
                        })
                        .setPositiveButton("反馈", (dialog, which) -> {
                            Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                            intent.putExtra("type", "zc");
                            startActivity(intent);
                        })
                        .show());

        // Same dialog pattern again, with feedback code "cb".
        dynamicMenuAdapter.addMenu(R.mipmap.ic_cbck, "催报催缴",
                v -> new AlertDialog.Builder(getContext())
                        .setMessage("催报催缴")
                        .setNegativeButton("发布", (dialog, which) -> {
                            Intent intent = new Intent(getActivity(), AgentNoticeActivity.class);
                            intent.putExtra("tittleName", "催报催缴");
                            intent.putExtra("source", "gg");
                            startActivity(intent);
                        })
                        .setPositiveButton("反馈", (dialog, which) -> {
                            Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                            intent.putExtra("type", "cb");
                            startActivity(intent);
                        })
                        .show());

        // Attached before showBtn runs, so entries appended by the reply appear once
        // notifyDataSetChanged is called.
        recyclerView.setAdapter(dynamicMenuAdapter);
        // Asynchronous; the fixed entries are already in the adapter while this request is
        // pending.
        showBtn();
    }

    /**
     * Adds the forecast entry only when the reply has result true and data.showTaxForecastingBtn
     * equal to 1. Any other value, a missing data object or a failed request leaves the menu
     * unchanged.
     */
    private void showSsybBtn() {
        Request<String> request = NoHttp.createStringRequest("https://www.taxhelper.example/SBB/client/systemCommonApp/showTaxForecastingBtn", RequestMethod.GET);
        // The first argument is the what tag passed back to the listener; the callbacks here do
        // not read it.
        requestQueue.add(1, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, hence the null check. Malformed JSON
                    // throws and ends in the catch below, adding nothing.
                    ShowRaxForEcastingBtnEntity entity = gson.fromJson(response.get(), ShowRaxForEcastingBtnEntity.class);
                    if (entity != null && entity.result) {
                        if (entity.data != null && entity.data.showTaxForecastingBtn == 1) {
                            dynamicMenuAdapter.addMenu(R.mipmap.ic_ssyc, getString(R.string.txt_ssyc), v -> {
                                Intent intent = new Intent(getContext(), WebActivity.class);
                                intent.putExtra("TITLE", "税收预测");
                                // The token is read when the entry is clicked, not when it is
                                // added.
                                intent.putExtra("URL", "https://www.taxhelper.example/SBB/client/taxpayerCommonWeb/toQueryTaxForecasting" + "?token=" + token);
                                startActivity(intent);
                            });
                            // Refreshes the grid after the single append.
                            dynamicMenuAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the entry simply stays absent.
            @Override
            public void onFailed(int what, Response<String> response) {

            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * Same flow as showSsybBtn, keyed on data.showNavigateTaxBtn equal to 1, with the request
     * tagged 3.
     */
    private void showDstBtn() {
        Request<String> request = NoHttp.createStringRequest("https://www.taxhelper.example/SBB/client/systemCommonApp/showNavigateTaxBtn", RequestMethod.GET);
        requestQueue.add(3, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    Gson gson = new Gson();
                    ShowNavigateTaxBtnEntity entity = gson.fromJson(response.get(), ShowNavigateTaxBtnEntity.class);
                    if (entity != null && entity.result) {
                        if (entity.data != null && entity.data.showNavigateTaxBtn == 1) {
                            dynamicMenuAdapter.addMenu(R.mipmap.ic_dst, "导税通", v -> {
                                Intent intent = new Intent(getContext(), WebActivity.class);
                                intent.putExtra("TITLE", "导税通");
                                // The token is joined with "?" because this path carries no query
                                // of its own.
                                intent.putExtra("URL", "https://www.taxhelper.example/SBB/client/taxagentNavigateTax/findCityList" + "?token=" + token);
                                startActivity(intent);
                            });
                            dynamicMenuAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Same flow again, keyed on data.showTaxCostPayBtn equal to 1.
     */
    private void showSfjnBtn() {
        Request<String> request = NoHttp.createStringRequest("https://www.taxhelper.example/SBB/client/systemCommonApp/showTaxCostPayBtn", RequestMethod.GET);
        requestQueue.add(1, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    Gson gson = new Gson();
                    ShowTaxCostPayBtnEntity entity = gson.fromJson(response.get(), ShowTaxCostPayBtnEntity.class);
                    if (entity != null && entity.result) {
                        if (entity.data != null && entity.data.showTaxCostPayBtn == 1) {
                            dynamicMenuAdapter.addMenu(R.mipmap.ic_sfjn, "税费缴纳", v -> {
                                Intent intent = new Intent(getContext(), WebActivity.class);
                                intent.putExtra("TITLE", "税费缴纳");
                                // This URL already has a query, so the token follows an "&".
                                intent.putExtra("URL", "https://www.taxhelper.example/SBB/client/common/redirectUrl?type=sfjn&token=" + token);
                                startActivity(intent);
                            });
                            dynamicMenuAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Posts through NoHttpRequestManager with identity attached rather than through the local
     * queue. When showQueueBtn is 1, the reply's menuList decides which queue entries appear.
     */
    private void showPdjhBtn() {
        RequestParams requestParams = RequestParams.builder().post().what(NoHttpRequestResultHandler.SHOW_QUEUE_BTN).url("https://www.taxhelper.example/SBB/client/systemCommonApp/showQueueBtn").withIdentity().build();
        NoHttpRequestManager.addRequest(requestParams).runOnUI().success(response -> {
            try {
                Gson gson = new Gson();
                SWRYShowQueueBtnEntity entity = gson.fromJson(response.get(), SWRYShowQueueBtnEntity.class);
                if (entity != null && entity.result) {
                    if (entity.data != null && entity.data.showQueueBtn == 1) {
                        // Each item whose name matches one of three titles adds an entry with the
                        // shared queue icon; other names are skipped. Example: a list holding
                        // "排队叫号" with code 7 and one unrelated name adds a single entry whose URL
                        // carries parentCode=7.
                        for (SWRYShowQueueBtnEntity.DataBean.MenuListBean bean : entity.data.menuList) {
                            if ("排队管理".equals(bean.name)) {
                                dynamicMenuAdapter.addMenu(R.mipmap.ic_pdgl, "排队管理", v -> {
                                    Intent intent = new Intent(getContext(), WebActivity.class);
                                    intent.putExtra("TITLE", "排队管理");
                                    // bean is a fresh variable on each iteration, so each lambda
                                    // keeps its own item's code.
                                    intent.putExtra("URL", "https://www.taxhelper.example/SBB/client/queue/showQueueMenu?parentCode=" + bean.code + "&token=" + token);
                                    startActivity(intent);
                                });
                            } else if ("排队监控".equals(bean.name)) {
                                dynamicMenuAdapter.addMenu(R.mipmap.ic_pdgl, "排队监控", v -> {
                                    Intent intent = new Intent(getContext(), WebActivity.class);
                                    intent.putExtra("TITLE", "排队监控");
                                    intent.putExtra("URL", "https://www.taxhelper.example/SBB/client/queue/showQueueMenu?parentCode=" + bean.code + "&token=" + token);
                                    startActivity(intent);
                                });
                            } else if ("排队叫号".equals(bean.name)) {
                                dynamicMenuAdapter.addMenu(R.mipmap.ic_pdgl, "排队叫号", v -> {
                                    Intent intent = new Intent(getContext(), WebActivity.class);
                                    intent.putExtra("TITLE", "排队叫号");
                                    intent.putExtra("URL", "https://www.taxhelper.example/SBB/client/queue/showQueueMenu?parentCode=" + bean.code + "&token=" + token);
                                    startActivity(intent);
                                });
                            }
                        }
                        // Runs once after the loop, even when no name matched.
                        dynamicMenuAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // Adds the menu entries configured on the server
    private void showBtn() {
        // Uses the same request path as showPdjhBtn; the reply's menu list drives what is added.
        RequestParams requestParams = RequestParams.builder().post().what(NoHttpRequestResultHandler.SHOW_APP_BTN).url("https://www.taxhelper.example/SBB/client/systemCommonApp/showAppBtn").withIdentity().build();
        NoHttpRequestManager.addRequest(requestParams).runOnUI().success(response -> {

            try {
                Gson gson = new Gson();
                AppBtnEntity entity = gson.fromJson(response.get(), AppBtnEntity.class);
                if (entity != null && entity.result) {
                    // An empty list adds nothing. A null meunList makes isEmpty throw inside the
                    // try, which is caught, so nothing is added either.
                    if (entity.data != null && !entity.data.meunList.isEmpty()) {

                        for (AppBtnEntity.DataBean.MenuBean bean : entity.data.meunList) {
                            // The adapter receives the base-prefixed URL without the token; the
                            // click handler builds its own URL that includes it.
                            dynamicMenuAdapter.addMenu(bean.image, bean.code, bean.name, "https://www.taxhelper.example/SBB" + bean.url, v -> {
                                Intent intent = new Intent(getContext(), WebActivity.class);
                                intent.putExtra("TITLE", bean.name);
                                // The token is joined with "&", so bean.url is expected to hold a
                                // query already. For bean.url "/page?id=5" and token "T", the
                                // intent URL is the base path followed by "/page?id=5&token=T".
                                intent.putExtra("URL", "https://www.taxhelper.example/SBB" + bean.url + "&token=" + token);
                                startActivity(intent);
                            });
                        }
                        // One refresh for the whole batch rather than one per entry.
                        dynamicMenuAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    protected void initListeners() {
        // Relies on initViews having set the fields; a null field here would throw.
        btnManageNsr.setOnClickListener(this);
        btnManageNsrRegister.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reference equality works because this fragment listens to exactly these three views.
        if (v == btnManageNsr) {
            Intent intent = new Intent(getActivity(), AgentNoticeActivity.class);
            intent.putExtra("tittleName", "管辖纳税人");
            // Source "gh" separates this launch from the dialog entries, which pass "gg" to the
            // same activity.
            intent.putExtra("source", "gh");
            startActivity(intent);
        } else if (v == btnManageNsrRegister) {
            startActivity(new Intent(getActivity(), DataStatisticalActivity.class));
        } else if (v == btnSearch) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue built in initData once the fragment's view is gone.
        requestQueue.stop();
    }
}
