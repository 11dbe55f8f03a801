/*
 * Looks up strangers by the phone number passed in the "cellphone" intent extra and lists them.
 * initData reads that number and the token from shared preferences, then calls friendList, which
 * posts the lookup. A successful result is parsed into a SearchListEntity and shown through
 * SearchListRvAdapter, which also gets the token. A failed result shows the server message as a
 * toast.
 */
package com.star.taxbaby.ui.activity;

import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.SearchListEntity;
import com.star.taxbaby.ui.adapter.SearchListRvAdapter;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;

public class SearchListActivity extends BaseActivity {

    private ImageView backImg;
    private ListView listView;
    private SearchListRvAdapter adapter;
    private SearchListEntity entity;
    private String cellphone;
    private String token;


    @Override
    protected void initView() {
        backImg= bindView(R.id.search_list_back);
        listView= bindView(R.id.search_list_rv);


    }

    /**
     * Uses the FIND_CELLPHONE_FRIEND what code, with the number as the only explicit parameter.
     */
    private void friendList() {
        RequestParams params = RequestParams.builder()
                .what(NoHttpRequestResultHandler.FIND_CELLPHONE_FRIEND)
                .url("https://taxservice.example/SBB/client/imApp/findStrangerByCellphone")
                .withParam("cellphone",cellphone)
                .withIdentity().build();

        NoHttpRequestManager.addRequest(params).runOnUI()
                .success(response -> {
                    Log.i("======搜索好友列表", response.get());

                    // The body is first checked with RequestResultParser, and it is parsed into
                    // the entity only when result() is true.
                    RequestResultParser result = RequestResultParser.parse(response.get());
                    if (result.result()) {
                        entity = new Gson().fromJson(response.get(), SearchListEntity.class);
                        // The token read in initData is passed on to the adapter along with the
                        // parsed entity.
                        adapter=new SearchListRvAdapter(entity,this,token);
                        listView.setAdapter(adapter);

                    }else {
                        Toast.makeText(this,result.message(),Toast.LENGTH_SHORT).show();
                    }

                });

    }




    @Override
    protected void initData() {
        // cellphone and token must be set before friendList runs, because the request and the
        // adapter read them.
        cellphone=getIntent().getStringExtra("cellphone");
        token=PreferencesUtils.getSharePreStr(this,"token");
        friendList();
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener((v)->{finish();});
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_search_list;
    }


}
