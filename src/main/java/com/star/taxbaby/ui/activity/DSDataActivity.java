/*
 * Shows a screen of a legal person's basic data: it binds a back image and eight text views from
 * activity_ds_data and wires the back image to finish. initData is empty, so the text views show
 * only what the layout itself sets.
 */
package com.star.taxbaby.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;

/**
 * @description 法人基础数据
 */
public class DSDataActivity extends BaseActivity {
    private ImageView backImg;
    private TextView sbh;
    private TextView mc;
    private TextView hy;
    private TextView time;
    private TextView jg;
    private TextView kz;
    private TextView zy;
    private TextView phone;

    @Override
    protected int getLayout() {
        return R.layout.activity_ds_data;
    }

    @Override
    protected void initView() {
        backImg = bindView(R.id.ds_data_back);
        sbh = bindView(R.id.gs_data_sbh);
        mc = bindView(R.id.gs_data_mc);
        time = bindView(R.id.gs_data_time);
        jg = bindView(R.id.gs_data_jg);
        zy = bindView(R.id.gs_data_zy);
        phone = bindView(R.id.gs_data_phone);
        kz = bindView(R.id.gs_data_kz);
        hy = bindView(R.id.gs_data_hy);
    }

    /**
     * Nothing is loaded here, so the text views keep the content defined in the layout.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // The back image only closes this screen and returns no result.
        backImg.setOnClickListener(v->{
            finish();
        });
    }
}
