/*
 * Loads the logged-in user's tax registration details from the server and fills a fixed set of
 * text views, plus, for one response shape, a list of contact rows. initData reads the token and
 * login type from preferences and picks one of two POST endpoints: "swry" also sends the djxh from
 * the intent, while any other type sends only token and timestamp. Both requests go through a
 * one-thread NoHttp queue to the shared onResponseListener, which parses the body according to
 * loginType. loginType is therefore state shared between the request step and the response step.
 */
package com.star.taxbaby.ui.activity;

import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.GSDataEntity;
import com.star.taxbaby.entity.GSDataOhterEntity;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.PreferencesUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

public class GSDataActivity extends BaseActivity {
    private ImageView backImg;
    /**
     * Each view shows one field of the tax record, filled in the same order by both parse
     * branches.
     */
    private TextView sbh,mc,time,jg,zy,phone,kz,hy,jyfw,nsrlx,xydj;
    private RequestQueue requestQueue;
    /**
     * Serves both as the queue's thread count and as the what code of the single request; the
     * listener never reads what.
     */
    private static final int NOHTTP_REGISTER = 1;
    private String token,loginType,djxh;
    private LinearLayout llContainer;
    @Override
    protected void initView() {
        backImg = bindView(R.id.gs_data_back);
        sbh = bindView(R.id.gs_data_sbh);
        mc = bindView(R.id.gs_data_mc);
        time = bindView(R.id.gs_data_time);
        jg = bindView(R.id.gs_data_jg);
        zy = bindView(R.id.gs_data_zy);
        phone = bindView(R.id.gs_data_phone);
        kz = bindView(R.id.gs_data_kz);
        hy = bindView(R.id.gs_data_hy);
        jyfw = bindView(R.id.gs_data_jyfw);
        nsrlx = bindView(R.id.gs_data_nsrlx);
        xydj = bindView(R.id.gs_data_xydj);
        llContainer = bindView(R.id.ll_container);
    }

    @Override
    protected void initData() {
        token = PreferencesUtils.getSharePreStr(GSDataActivity.this,"token");
        loginType = PreferencesUtils.getSharePreStr(GSDataActivity.this,"loginType");
        // Registration number passed by the caller as "xh"; only the swry branch uses it, both as
        // a parameter and inside the sign string.
        djxh = getIntent().getStringExtra("xh");
        requestQueue = NoHttp.newRequestQueue(NOHTTP_REGISTER);
        long timestamp = DataUtils.getTimeStamp();
        // The request chosen here must match what onSucceed expects: swry uses the first endpoint
        // and, not being "nsr", is parsed as GSDataOhterEntity; nsr uses the second endpoint and
        // GSDataEntity; any other type uses the second endpoint and GSDataOhterEntity.
        if(loginType.equals("swry")){
            //税务人员
            Request<String> queryData = NoHttp.createStringRequest("https://api.taxapp.example/SBB/client/taxagentNoticeApp/findTaxpayerDetailInfo", RequestMethod.POST);
            queryData.add("token",token);
            queryData.add("djxh",djxh);
            queryData.add("timestamp",timestamp);
            // The sign string lists the sent parameters as key=value pairs joined by & in
            // alphabetical key order, with the salt pair last, and is passed to MD5.get32MD5Str;
            // it reuses the single timestamp read above, so the signed value equals the sent one.
            queryData.add("sign", MD5.get32MD5Str("djxh="+djxh+"&timestamp="+timestamp+"&token="+token+"&__salt__=YOUR_SIGN_SALT"));
            requestQueue.add(NOHTTP_REGISTER,queryData,onResponseListener);
        }else {
            //其他
            Request<String> queryData = NoHttp.createStringRequest("https://api.taxapp.example/SBB/client/taxpayerCommonApp/findCustomerTaxInfo", RequestMethod.POST);
            queryData.add("token",token);
            queryData.add("timestamp",timestamp);
            // Same scheme without djxh, e.g. timestamp=T&token=K followed by the salt pair.
            queryData.add("sign", MD5.get32MD5Str("timestamp="+timestamp+"&token="+token+"&__salt__=YOUR_SIGN_SALT"));
            requestQueue.add(NOHTTP_REGISTER,queryData,onResponseListener);
        }
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(v->{
            finish();
        });
    }

    /**
     * Held in a field so both branches of initData register the same listener; NoHttp delivers
     * these callbacks on the main thread, so the views are set directly.
     */
    private OnResponseListener<String> onResponseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            Log.i("======国税",response.get());
            // Each nested check stops quietly when the server reports failure or omits a level,
            // leaving the views with their layout text.
            if(loginType.equals("nsr")){
                GSDataEntity entity = new Gson().fromJson(response.get(),GSDataEntity.class);
                if(entity.isResult()){
                    if(entity.getData()!=null){
                        if(entity.getData().getCountryTaxInfo()!=null){
                            sbh.setText(entity.getData().getCountryTaxInfo().getNsrsbh());
                            mc.setText(entity.getData().getCountryTaxInfo().getNsrmc());
                            time.setText(entity.getData().getCountryTaxInfo().getDjrq());
                            jg.setText(entity.getData().getCountryTaxInfo().getSwjgmc());
                            zy.setText(entity.getData().getCountryTaxInfo().getSwryxm());
                            phone.setText(entity.getData().getCountryTaxInfo().getLxdh());
                            kz.setText(entity.getData().getCountryTaxInfo().getKz());
                            hy.setText(entity.getData().getCountryTaxInfo().getHymc());
                            jyfw.setText(entity.getData().getCountryTaxInfo().getJyfw());
                            nsrlx.setText(entity.getData().getCountryTaxInfo().getNsrlx());
                            xydj.setText(entity.getData().getCountryTaxInfo().getXydj());
                        }
                    }
                }
            }else {
                // Other login types carry the record under gsTaxpayerInfo, which can also hold a
                // list of related people.
                GSDataOhterEntity entity = new Gson().fromJson(response.get(),GSDataOhterEntity.class);
                if(entity.isResult()) {
                    if (entity.getData() != null) {
                        if (entity.getData().getGsTaxpayerInfo() != null) {
                            sbh.setText(entity.getData().getGsTaxpayerInfo().getNsrsbh());
                            mc.setText(entity.getData().getGsTaxpayerInfo().getNsrmc());
                            time.setText(entity.getData().getGsTaxpayerInfo().getDjrq());
                            jg.setText(entity.getData().getGsTaxpayerInfo().getSwjgmc());
                            zy.setText(entity.getData().getGsTaxpayerInfo().getSwryxm());
                            phone.setText(entity.getData().getGsTaxpayerInfo().getLxdh());
                            kz.setText(entity.getData().getGsTaxpayerInfo().getKz());
                            hy.setText(entity.getData().getGsTaxpayerInfo().getHymc());
                            jyfw.setText(entity.getData().getGsTaxpayerInfo().getJyfw());
                            nsrlx.setText(entity.getData().getGsTaxpayerInfo().getNsrlx());
                            xydj.setText(entity.getData().getGsTaxpayerInfo().getXydj());
                            // gatherList is optional; each entry becomes one row appended to
                            // llContainer in list order, after any rows already there.
                            if (entity.getData().getGsTaxpayerInfo().getGatherList() != null) {
                                for (GSDataOhterEntity.DataBean.GsTaxpayerInfoBean.GatherListBean bean : entity.getData().getGsTaxpayerInfo().getGatherList()) {
                                    // Inflated with llContainer as parent so layout params apply,
                                    // but not attached; addView below attaches it.
                                    LinearLayout layout = (LinearLayout) LayoutInflater.from(GSDataActivity.this).inflate(R.layout.gs_data_member, llContainer, false);
                                    TextView roleTv = layout.findViewById(R.id.text1);
                                    TextView contactTv = layout.findViewById(R.id.text2);
                                    roleTv.setText(bean.getRYLX() + ": ");
                                    // The name fills the first line and the phone follows a label
                                    // on the second, e.g. name A and phone 123 show "A" above the
                                    // label and "123".
                                    contactTv.setText(String.format("%s\n电话：%s", bean.getXM(), bean.getDH()));
                                    llContainer.addView(layout);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {

        }

        @Override
        public void onFinish(int what) {

        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_gs_data;
    }
}
