package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;

public class PlusFriendActivity extends BaseActivity {
    private EditText oneEt;
    private TextView twoEt;
    private ImageView backImg;
    private TextView textView;
    @Override
    protected void initView() {
        backImg = bindView(R.id.plus_friend_back);
        oneEt = bindView(R.id.plus_friend_one);
        twoEt = bindView(R.id.plus_friend_two);
        textView = bindView(R.id.plus_friend_sure);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(view -> finish());
        twoEt.setOnClickListener(view -> startActivity(new Intent(this, ContactActivity.class)));
        textView.setOnClickListener(view -> {
            Intent intent=new Intent(this, SearchListActivity.class);
            intent.putExtra("cellphone",oneEt.getText().toString());
            startActivity(intent);
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_plus_friend;
    }
}
