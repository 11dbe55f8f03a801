/*
 * Loads a list of tax organisations and shows it in a ListView, and tapping a row opens
 * PublicSecondActivity for that organisation. initData picks the endpoint from the stored
 * loginType, parses the JSON reply into entity and builds the adapter from it. The item click
 * listener reads the same entity field, so clicks only resolve after a successful reply has been
 * stored.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.TaxOrgEntity;
import com.star.taxbaby.ui.adapter.PublicLvAdapter;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;

public class PublicActivity extends BaseActivity {
    private TextView tittleName;
    private TextView tittleTwoName;
    private ListView listView;
    private TaxOrgEntity entity;
    private PublicLvAdapter adapter;

    @Override
    protected void initView() {
        listView = bindView(R.id.public_lv);
        tittleName = bindView(R.id.public_tittle_name);
        tittleTwoName = bindView(R.id.public_tittle_two_name);
    }

    @Override
    protected void initData() {
        String loginType = PreferencesUtils.getSharePreStr(this, "loginType");
        // Only the exact value "nsr" selects the taxpayer endpoint. Any other stored loginType
        // falls through to the tax agent endpoint.
        String path = loginType.equals("nsr") ?
                "https://www.taxservice.example/SBB/client/taxpayerCommonApp/findTaxOrgList" :
                "https://www.taxservice.example/SBB/client/taxagentCommonApp/findTaxOrgList";
        NoHttpRequestManager.addRequest(RequestParams.builder().what(NoHttpRequestResultHandler.ORG_LIST).url(path).withIdentity().build())
                .success(response -> {
                    Log.i("======Public",response.get());
                    entity = new Gson().fromJson(response.get(), TaxOrgEntity.class);
                    // When result is false nothing is shown and no adapter is set, so the list
                    // stays empty.
                    if (entity.isResult()) {
                        adapter = new PublicLvAdapter(entity);
                        // Widget updates are posted with runOnUiThread so they run on the main
                        // thread, whichever thread delivers the success callback.
                        runOnUiThread(() -> {
                            listView.setAdapter(adapter);
                            tittleTwoName.setText(entity.getData().getSwjgMc());
                            tittleName.setText(entity.getData().getSwjgMc());
                        });
                    }
                });
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(PublicActivity.this, PublicSecondActivity.class);
            // position is used directly as an index into getTaxOrgList, so rows must appear in
            // that same order. The organisation name is passed on so the next screen can show it
            // as its title.
            intent.putExtra("dm", entity.getData().getTaxOrgList().get(position).getSwjgDm());
            intent.putExtra("tittleName", entity.getData().getSwjgMc());
            startActivity(intent);
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_main_public;
    }
}
