/*
 * Shows a tax organisation list as groups in an ExpandableListView through VisitPolicyTwoAdapter.
 * initView binds the views and prepares a progress dialog. initData reads the stored token and
 * login type, picks one of two endpoints, signs the request and queues it. The response listener
 * parses the reply, only then creates the adapter, and sets the titles. Two public getters expose
 * the adapter and the list to other code, and onDestroy stops the queue initData created.
 */
package com.star.taxbaby.ui.fragment;

import android.content.Intent;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.CSEntity;
import com.star.taxbaby.entity.TaxOrgEntity;
import com.star.taxbaby.ui.VisitPolicyTwoAdapter;
import com.star.taxbaby.ui.activity.SearchActivity;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainPublicFragment1 extends BaseActivity {
    private ExpandableListView listView;
    private TextView tittleName;
    private TextView tittleTwoName;
    private TextView searchTv;
    private ImageView backImg;
    private VisitPolicyTwoAdapter oneAdapter;
    private TaxOrgEntity entity;
    private KProgressHUD progressHUD;//数据加载弹出框

    private String token, loginType;//token
    private RequestQueue requestQueue;//并发请求对象队列
    /**
     * Serves both as the queue's thread-pool size and as the what code the request is queued
     * under.
     */
    private static final int NOHTTP_REGISTER = 1;//并发请求对象

    /**
     * Returns null until a successful response has created the adapter.
     */
    public VisitPolicyTwoAdapter getOneAdapter() {
        return oneAdapter;
    }


    /**
     * Bound in initView, so it is null before that runs.
     */
    public ExpandableListView getListView() {
        return listView;
    }

    @Override
    protected void initView() {
        listView = bindView(R.id.public_lv);
        tittleName = bindView(R.id.public_tittle_name);
        tittleTwoName = bindView(R.id.public_tittle_two_name);
        searchTv = bindView(R.id.search_tv);
        backImg = bindView(R.id.public_back);
        // The dialog cannot be cancelled by the user and dims the screen behind it by half;
        // showLoading and hideLoading toggle it.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel("请稍候")
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    /**
     * 添加签名参数
     */
    private List<CSEntity> list;
    private CSEntity csEntity;

    /**
     * Appends one signing entry with nick, initial and whole-pinyin all set to the parameter name,
     * so sorting compares names; csEntity only ever refers to the latest entry.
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
     * Unlike MainPublicFragment, no adapter is attached here, so the list stays empty until the
     * response arrives. A loginType other than "nsr" or "swry" queues nothing.
     */
    @Override
    protected void initData() {
        /**
         * 初始化并发请求对象
         */
        token = PreferencesUtils.getSharePreStr(this, "token");
        loginType = PreferencesUtils.getSharePreStr(this, "loginType");
        requestQueue = NoHttp.newRequestQueue(NOHTTP_REGISTER);
        list = new ArrayList<>();
        if (loginType.equals("nsr")) {
            long timeStamp = DataUtils.getTimeStamp();
            Request<String> request = NoHttp.createStringRequest("https://api.taxservice.example/SBB/client/taxpayerCommonApp/findTaxOrgList", RequestMethod.POST);
            //列表参数设置  & & _salt_  要设置
            setList("token", token);
            // The timestamp goes into the signing list as text and into the request as a number,
            // so both carry the same digits.
            setList("timestamp", timeStamp + "");
            request.add("token", token);
            request.add("timestamp", timeStamp);
            // Sorts by initial, sending "#" last and breaking ties on nick; for "token" and
            // "timestamp" the shared "t" is followed by 'o' against 'i', so timestamp sorts first.
            Collections.sort(list, new Comparator<CSEntity>() {
                @Override
                public int compare(CSEntity o1, CSEntity o2) {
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
                }
            });
            // Concatenates name=value& for each sorted entry; two entries are always present here,
            // so cutting the last character only removes the trailing '&'.
            String mdStr = "";
            for (CSEntity c : list) {
                mdStr += c.getInitial() + "=" + c.getValue() + "&";
            }
            Log.i("======", DataUtils.getTimeStamp() + "");
            Log.i("======", MD5.get32MD5Str(mdStr.substring(0, mdStr.length() - 1) + "&__salt__=" + "YOUR_SIGN_SALT"));
            // For timestamp 12345 and token abc the hashed text is
            // "timestamp=12345&token=abc&__salt__=" plus the salt, and its 32-character MD5
            // becomes the sign parameter.
            request.add("sign", MD5.get32MD5Str(mdStr.substring(0, mdStr.length() - 1) + "&__salt__=" + "YOUR_SIGN_SALT"));
            requestQueue.add(NOHTTP_REGISTER, request, onResponseListener);
        } else if (loginType.equals("swry")) {
            // Same signing as the "nsr" branch, aimed at the other endpoint and without the log
            // lines.
            long timeStamp = DataUtils.getTimeStamp();
            Request<String> request = NoHttp.createStringRequest("https://api.taxservice.example/SBB/client/taxagentCommonApp/findTaxOrgList", RequestMethod.POST);
            //列表参数设置  & & _salt_  要设置
            setList("token", token);
            setList("timestamp", timeStamp + "");
            request.add("token", token);
            request.add("timestamp", timeStamp);
            Collections.sort(list, new Comparator<CSEntity>() {
                @Override
                public int compare(CSEntity o1, CSEntity o2) {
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
                }
            });
            String mdStr = "";
            for (CSEntity c : list) {
                mdStr += c.getInitial() + "=" + c.getValue() + "&";
            }
            request.add("sign", MD5.get32MD5Str(mdStr.substring(0, mdStr.length() - 1) + "&__salt__=" + "YOUR_SIGN_SALT"));
            requestQueue.add(NOHTTP_REGISTER, request, onResponseListener);
        }
    }

    /**
     * 初始化请求监听器
     */
    private OnResponseListener<String> onResponseListener = new SimpleResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            try {
                Log.i("===PUBLIC", response.get());
                // A parse failure or a null entity is caught below and leaves the screen as it
                // was.
                entity = new Gson().fromJson(response.get(), TaxOrgEntity.class);
                if (entity.isResult()) {
                    // A new adapter is built for each successful reply, and getOneAdapter returns
                    // it from then on.
                    oneAdapter = new VisitPolicyTwoAdapter(MainPublicFragment1.this, entity);
                    listView.setAdapter(oneAdapter);
                    listView.setGroupIndicator(getResources().getDrawable(R.mipmap.icon_down_sj));
                    // This call overrides the one before it, so groups show no indicator icon.
                    listView.setGroupIndicator(null);
                    registerForContextMenu(listView);
                    tittleTwoName.setText(entity.getData().getSwjgMc());
                    // Both titles show the organisation name from the response.
                    tittleName.setText(entity.getData().getSwjgMc());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue from initData, so that method must have run first.
        requestQueue.stop();
    }

    @Override
    protected void initListener() {
        // Back closes this screen; search opens SearchActivity above it.
        backImg.setOnClickListener(view -> finish());
        searchTv.setOnClickListener(view -> startActivity(new Intent(MainPublicFragment1.this, SearchActivity.class)));
    }

    /**
     * 显示数据加载框
     */
    public void showLoading() {
        progressHUD.show();
    }

    /**
     * 隐藏数据加载框
     */
    public void hideLoading() {
        progressHUD.dismiss();
    }

    private int counter = 0;

    @Override
    protected int getLayout() {
        // Same layout as MainPublicFragment; the ids bound in initView come from it.
        return R.layout.fragment_main_public;
    }
}
