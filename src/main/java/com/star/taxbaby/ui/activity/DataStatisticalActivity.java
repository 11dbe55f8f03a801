/*
 * Builds the bind statistics screen from three sources: a region tree loaded level by level, a
 * paged list of registered taxpayers, and three bind counters. initData starts the tree with one
 * top-level request whose first entry becomes the root's child. It then creates a one-thread
 * NoHttp queue and loads the left tab. Both tabs share that queue and one response listener, told
 * apart by NOHTTP_LEFT and NOHTTP_RIGHT, and fetchTab signs each tab request from a sorted list of
 * its parameters. The default click callback of the tree rows opens DataAssessDetailActivity with
 * the row's code and level and the chosen bind flag.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.BindTaxpayerNumberEntity;
import com.star.taxbaby.entity.CSEntity;
import com.star.taxbaby.entity.RegistTaxpayerListEntity;
import com.star.taxbaby.ui.adapter.DataStatistcalRvAdapter;
import com.star.taxbaby.util.Consumer;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;
import com.star.taxbaby.view.DataStatisticalView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：已绑未绑的一级页面
 */
public class DataStatisticalActivity extends BaseActivity {
    private ImageView backImg;
    private LinearLayout leftLine;
    private TextView leftTv;
    private TextView leftNumber;
    private TextView rightNumber;
    private View leftView;
    private LinearLayout rightLine;
    private TextView rightTv;
    private View rightView;
    private RecyclerView recyclerView;

    private TextView numberOne;
    private TextView numberTwo;
    private TextView numberThree;

    /**
     * Parameters of the request being signed; fetchTab starts a new list for each call, and
     * setList appends to it.
     */
    private List<CSEntity> list;
    private CSEntity csEntity;

    private RegistTaxpayerListEntity entity;
    private DataStatistcalRvAdapter adapter;
    private RequestQueue requestQueue;
    private static final int NOHTTP_LEFT = 1;
    private static final int NOHTTP_RIGHT = 2;
    private String token;
    private BindTaxpayerNumberEntity bindTaxpayerNumberEntity;

    private LinearLayout linearLayout;
    /**
     * Page count taken from the last successful left response.
     */
    private int maxPage;
    private FrameLayout rootView;
    private AndroidTreeView treeView;
    /**
     * Invisible root of the tree; initData adds the top-level node to it before initTreeView wraps
     * it in a view.
     */
    private TreeNode root = TreeNode.root();
    /**
     * When true, the next left response is dropped and the flag is cleared.
     */
    private boolean isRefresh = false;
    private StaggeredGridLayoutManager manager;
    /**
     * Sent as pageIndex by the left tab request and included in its signature.
     */
    private int pageIndex = 1;       // 当前页面

    @Override
    protected int getLayout() {
        return R.layout.activity_data_statistical;
    }

    @Override
    protected void initView() {
        rootView = bindView(R.id.contentView);
        backImg = bindView(R.id.data_statistical_back);
        leftLine = bindView(R.id.data_statistical_left_line);
        rightLine = bindView(R.id.data_statistical_right_line);
        leftTv = bindView(R.id.data_statistical_left_tv);
        rightTv = bindView(R.id.data_statistical_right_tv);
        leftNumber = bindView(R.id.data_statistical_left_number);
        rightNumber = bindView(R.id.data_statistical_right_number);
        leftView = bindView(R.id.data_statistical_left_view);
        rightView = bindView(R.id.data_statistical_right_view);
        recyclerView = bindView(R.id.data_statistical_lv);
        linearLayout = bindView(R.id.data_statistical_line);
        numberOne = bindView(R.id.data_statistical_number_one);
        numberTwo = bindView(R.id.data_statistical_number_two);
        numberThree = bindView(R.id.data_statistical_number_three);


    }

    /**
     * 功     能：显示区域
     **/
    private void initTreeView() {
        // Runs only after the top-level request succeeds, so the tree view appears once root holds
        // its first child, or with no child if the response had no entries.
        treeView = new AndroidTreeView(this, root);
        treeView.setDefaultAnimation(true);
        rootView.addView(treeView.getView(R.style.TreeNodeStyleAssess));
    }

    /**
     * 功     能：请求数据
     */
    private void requestTreeData(final TreeNode parent, final Consumer<Response<String>> callBack) {
        // The callback runs only when the request succeeds with a true result, so a node with no
        // next level, or a failed load, is never toggled open.
        DataStatisticalView.IconTreeItem item = (DataStatisticalView.IconTreeItem) parent.getValue();
        if (TextUtils.isEmpty(item.getNextLevel())) {
            // leaf node, nothing more to load
        } else {
            // Children are asked for at the node's next level, filtered by the node's own dm,
            // which is sent as swjgDm.
            NoHttpRequestManager.addRequest(RequestParams.builder()
                    .what(NoHttpRequestResultHandler.ASSESS_LIST)
                    .url("https://www.taxportal.example/SBB/client/taxagentNoticeApp/findAssessList")
                    .withParam("level", item.getNextLevel())
                    .withParam("swjgDm", item.getDm())
                    .withIdentity()
                    .build())
                    .runOnUI()
                    .success(response -> {
                        RequestResultParser parser = RequestResultParser.parse(response.get());
                        if (parser.result()) {
                            List<Map> list = (List<Map>) parser.get("assessList");
                            if (null != list) {
                                for (Map unit : list) {
                                    // Each child gets the same toggle rule as the top node: its
                                    // first toggle loads its own children and then expands it, and
                                    // later toggles just expand or collapse what is already
                                    // loaded.
                                    TreeNode itemView = DataStatisticalView.get(DataStatisticalActivity.this)
                                            .onToggle(node -> {
                                                if (node.getChildren().size() == 0) {
                                                    requestTreeData(node, response1 -> treeView.toggleNode(node));
                                                } else {
                                                    treeView.toggleNode(node);
                                                }
                                            })
                                            .getTreeNode(unit);
                                    // Children are appended before the callback runs, so
                                    // toggleNode in the callback already sees them.
                                    parent.addChild(itemView);
                                }
                            }
                            // An empty or missing assessList still calls back, so the node toggles
                            // with no children; a later toggle finds zero children and requests
                            // them again.
                            callBack.apply(response);
                        }
                    })
            ;
        }
    }

    @Override
    protected void initData() {

        // One worker thread, so tab requests run one at a time in the order they were added.
        requestQueue = NoHttp.newRequestQueue(1);
        // Token read from preferences; fetchTab both sends it and signs it, and it is also passed
        // on to the detail screen.
        token = PreferencesUtils.getSharePreStr(this, "token");


        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(NoHttpRequestResultHandler.ASSESS_LIST)
                .url("https://www.taxportal.example/SBB/client/taxagentNoticeApp/findAssessList")
                .withIdentity()
                .build())
                .runOnUI()
                .success(response -> {
                    RequestResultParser parser = RequestResultParser.parse(response.get());
                    // A false result and a missing or empty list all leave root without children;
                    // only the first list entry becomes the top node, and the others are ignored.
                    List<Map> list = parser.result() ? (List<Map>) parser.get("assessList") : null;
                    if (list != null && !list.isEmpty()) {
                        TreeNode view = DataStatisticalView.get(DataStatisticalActivity.this)
                                .onToggle(parent -> {
                                    if (parent.getChildren().size() == 0) {
                                        requestTreeData(parent, response1 -> treeView.toggleNode(parent));
                                    } else {
                                        treeView.toggleNode(parent);
                                    }
                                })
                                .getTreeNode(list.get(0));
                        root.addChild(view);
                    }
                    initTreeView();

                })
        ;


        list = new ArrayList<>();
        // Loads the left tab's data; it needs requestQueue, so it must stay after the queue is
        // created.
        fetchTab("left");
    }

    /**
     * The name goes into nick, initial and whole pinyin alike, so the signing sort orders
     * parameters by name alone, and equal names tie.
     */
    private void setList(String name, String value) {
        csEntity = new CSEntity();
        csEntity.setNick(name);
        csEntity.setInitial(name);
        csEntity.setWholePy(name);
        csEntity.setValue(value);
        list.add(csEntity);
    }

    /**
     * Tab "left" requests a page of the registered taxpayer list and tab "right" the bind
     * counters; any other value sends nothing. Each request carries its parameters plus a sign
     * built from the same values.
     */
    private void fetchTab(String tab) {
        if (tab.equals("left")) {
            Request<String> request = NoHttp.createStringRequest("https://www.taxportal.example/SBB/client/taxagentNoticeApp/findRegistTaxpayerList", RequestMethod.POST);
            // A new list keeps the previous call's parameters out of this signature.
            list = new ArrayList<>();
            setList("token", token);
            // The timestamp is read once into a local so the value sent and the value signed are
            // the same.
            long timestamp = DataUtils.getTimeStamp();
            setList("timestamp", timestamp + "");
            setList("pageIndex", pageIndex + "");
            setList("pageSize", "20");

            request.add("token", token);
            request.add("timestamp", timestamp);
            request.add("pageIndex", pageIndex);
            request.add("pageSize", 20);
            // Sorts by name, with "#" last; for the left tab this gives pageIndex, pageSize,
            // timestamp, token, since "I" sorts before "S" and "i" before "o".
            Collections.sort(list, (o1, o2) -> {
                if (o1.getInitial().equals(o2.getInitial())) {
                    return o1.getNick().compareTo(o2.getNick());
                } else {
                    if ("#".equals(o1.getInitial())) {
                        return 1;
                    } else if ("#".equals(o2.getInitial())) {
                        return -1;
                    }
                    return o1.getInitial().compareTo(o2.getInitial());
                }
            });
            String strs = "";
            for (CSEntity param : list) {
                strs += param.getInitial() + "=" + param.getValue() + "&";
            }
            // The pairs join as pageIndex=1&pageSize=20&timestamp=T&token=K& for timestamp T and
            // token K. The trailing & is cut before the salt suffix is added, and the whole string
            // is MD5 hashed.
            request.add("sign", MD5.get32MD5Str(strs.substring(0, strs.length() - 1) + "&__salt__=" + "YOUR_SIGN_SALT"));

            requestQueue.add(NOHTTP_LEFT, request, onResponseListener);
        } else if (tab.equals("right")) {
            Request<String> request = NoHttp.createStringRequest("https://www.taxportal.example/SBB/client/taxagentNoticeApp/findBindTaxpayerNumber", RequestMethod.POST);
            list = new ArrayList<>();
            setList("token", token);
            long timestamp = DataUtils.getTimeStamp();
            setList("timestamp", timestamp + "");

            request.add("token", token);
            request.add("timestamp", timestamp);
            // Same ordering as the left tab, here giving timestamp before token.
            Collections.sort(list, (o1, o2) -> {
                if (o1.getInitial().equals(o2.getInitial())) {
                    return o1.getNick().compareTo(o2.getNick());
                } else {
                    if ("#".equals(o1.getInitial())) {
                        return 1;
                    } else if ("#".equals(o2.getInitial())) {
                        return -1;
                    }
                    return o1.getInitial().compareTo(o2.getInitial());
                }
            });
            String strs = "";
            for (CSEntity param : list) {
                strs += param.getInitial() + "=" + param.getValue() + "&";
            }
            // Signs timestamp=T&token=K followed by the salt suffix.
            request.add("sign", MD5.get32MD5Str(strs.substring(0, strs.length() - 1) + "&__salt__=" + "YOUR_SIGN_SALT"));
            requestQueue.add(NOHTTP_RIGHT, request, onResponseListener);
        }
    }

    /**
     * Shared by both tabs; what is the id passed to requestQueue.add, and it picks the branch.
     */
    private OnResponseListener<String> onResponseListener = new SimpleResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {

            Log.i("====机关数量", response.get());
            if (what == NOHTTP_LEFT) {
                // A flagged refresh consumes this response without touching the list.
                if (isRefresh == true) {
                    isRefresh = false;
                } else {
                    entity = new RegistTaxpayerListEntity();
                    Gson gson = new Gson();
                    entity = gson.fromJson(response.get(), RegistTaxpayerListEntity.class);
                    if (entity.isResult()) {
                        maxPage = entity.getData().getPageCount();
                        // Each left response gets a new adapter and a one-column vertical
                        // staggered layout, with nested scrolling turned off.
                        adapter = new DataStatistcalRvAdapter(entity, DataStatisticalActivity.this);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                        recyclerView.setNestedScrollingEnabled(false);
                    }
                }
            } else if (what == NOHTTP_RIGHT) {
                try {
                    bindTaxpayerNumberEntity = new BindTaxpayerNumberEntity();
                    Gson gson = new Gson();
                    bindTaxpayerNumberEntity = gson.fromJson(response.get(), BindTaxpayerNumberEntity.class);
                    // Reads only the first entry of the counter list. If data is missing or the
                    // list is empty, the exception is caught and the three counters keep their old
                    // text.
                    numberOne.setText(bindTaxpayerNumberEntity.getData().getBindTaxpayerNumberList().get(0).getShouldBind() + "");
                    numberTwo.setText(bindTaxpayerNumberEntity.getData().getBindTaxpayerNumberList().get(0).getAlreadyBind() + "");
                    numberThree.setText(bindTaxpayerNumberEntity.getData().getBindTaxpayerNumberList().get(0).getUnBind() + "");
                } catch (Exception e) {

                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in initData, so queued tab requests are no longer processed
        // after the screen is destroyed.
        requestQueue.stop();
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(v -> finish());
        // Each tab highlights its own title and underline, dims the other, shows its own content
        // (the list or the counter row) and reloads its data on every tap.
        leftLine.setOnClickListener(v -> {
            leftTv.setTextColor(Color.parseColor("#2ec7c5"));
            rightTv.setTextColor(Color.parseColor("#000000"));
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            fetchTab("left");
        });
        rightLine.setOnClickListener(v -> {
            rightTv.setTextColor(Color.parseColor("#2ec7c5"));
            leftTv.setTextColor(Color.parseColor("#000000"));
            rightView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            fetchTab("right");
        });

        // bindFlag 1 and 2 each pick their own title, and any other value picks the third.
        // bindFlag travels as a string because the detail screen reads it with getStringExtra, and
        // type "1" makes that screen load on start.
        DataStatisticalView.setDefaultClickListener((item, bindFlag) -> {
            Intent intent = new Intent(DataStatisticalActivity.this, DataAssessDetailActivity.class);
            String name = null;
            if (bindFlag == 1) {
                name = "应绑定户数";
            } else if (bindFlag == 2) {
                name = "已绑定户数";
            } else {
                name = "未绑定户数";
            }
            intent.putExtra("name", name);
            intent.putExtra("bindFlag", String.valueOf(bindFlag));
            intent.putExtra("token", token);
            intent.putExtra("type", "1");
            intent.putExtra("dm", item.getDm());
            intent.putExtra("level", item.getCurrentLevel());
            startActivity(intent);
        });
    }
}
