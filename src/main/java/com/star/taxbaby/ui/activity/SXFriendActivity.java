/*
 * Shows a title passed in the "tittleName" extra above a ListView filled from a fixed list of
 * names written in the code; the back image closes the screen.
 */
package com.star.taxbaby.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.ui.adapter.SxFriendLvAdapter;

import java.util.ArrayList;
import java.util.List;

public class SXFriendActivity extends BaseActivity {

    private ImageView backImg;

    private ListView listView;
    private SxFriendLvAdapter adapter;

    private List<String> strings;
    private TextView tittleName;
    private String nameStr;


    @Override
    protected int getLayout() {
        return R.layout.activity_sx_friend;
    }

    @Override
    protected void initView() {
        backImg = bindView(R.id.sx_friend_back);

        listView = bindView(R.id.sx_friend_lv);
        tittleName = bindView(R.id.sx_friend_tittle_name);
    }

    @Override
    protected void initData() {
        // A missing extra gives null, and setText then shows an empty title.
        nameStr = getIntent().getStringExtra("tittleName");
        tittleName.setText(nameStr);
        // The seven entries are written here, not loaded by a request, and are handed to
        // SxFriendLvAdapter as built.
        strings = new ArrayList<>();
        strings.add("王富贵");
        strings.add("刘德华");
        strings.add("陈小春");
        strings.add("大鹏");
        strings.add("小鸟");
        strings.add("菜鸡");
        strings.add("本人");

        adapter = new SxFriendLvAdapter(strings);
        listView.setAdapter(adapter);

    }

    @Override
    protected void initListener() {

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
