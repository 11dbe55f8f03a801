/*
 * Loads the friend-application list once and shows it in a single-column RecyclerView, and the
 * back image closes the screen. friendList builds a request through RequestParams. Its success
 * callback parses the body with Gson, builds the adapter from the whole entity and attaches it on
 * the UI thread.
 */
package com.star.taxbaby.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.NewFriendEntity;
import com.star.taxbaby.ui.adapter.NewFriendRvAdapter;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;

public class NewFriendActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ImageView backImg;

    private NewFriendEntity entity;
    private NewFriendRvAdapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_new_friend;
    }

    @Override
    protected void initView() {
        backImg = bindView(R.id.new_friend_back);
        recyclerView = bindView(R.id.new_friend_rv);

    }

    @Override
    protected void initData() {
        friendList();
    }

    /**
     * Requests only page arguments 20 and 1. When the parsed result flag is false, no adapter is
     * attached and the list stays empty.
     */
    public void friendList() {
        RequestParams params = RequestParams.builder()
                .what(NoHttpRequestResultHandler.FRIEND_APPLY_LIST)
                .url("https://www.tax-service.example/SBB/client/imApp/findFriendApplyList")
                .withPage(20,1)
                .withIdentity()
                .build();
        NoHttpRequestManager.addRequest(params)
                .success((response) -> {
                    Log.i("======", response.get());
                    entity = new Gson().fromJson(response.get(), NewFriendEntity.class);
                    if (entity.isResult()) {
                        adapter = new NewFriendRvAdapter(entity,this);

                        // This chain does not call runOnUI(), unlike the read request in
                        // NoticeDetailActivity, so all view work is posted with runOnUiThread.
                        runOnUiThread(() -> {
                            recyclerView.setAdapter(adapter);
                            // A staggered grid with one span and vertical orientation lays the
                            // items out as a plain single-column list.
                            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                            recyclerView.setNestedScrollingEnabled(false);
                        });

                    }

                });
    }



    @Override
    protected void initListener() {
        backImg.setOnClickListener((view) -> {
           finish();
        });
    }


}
