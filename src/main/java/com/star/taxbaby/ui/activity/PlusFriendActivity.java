/*
 * Screen for adding a friend: the back icon closes it, the contacts entry opens ContactActivity,
 * and the find button opens SearchListActivity with whatever is typed in the phone field.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;

public class PlusFriendActivity extends BaseActivity {
    private EditText phoneEt;
    private TextView contactsTv;
    private ImageView backImg;
    private TextView findTv;
    @Override
    protected void initView() {
        backImg = bindView(R.id.plus_friend_back);
        phoneEt = bindView(R.id.plus_friend_one);
        contactsTv = bindView(R.id.plus_friend_two);
        findTv = bindView(R.id.plus_friend_sure);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(view -> finish());
        contactsTv.setOnClickListener(view -> startActivity(new Intent(this, ContactActivity.class)));
        findTv.setOnClickListener(view -> {
            Intent intent=new Intent(this, SearchListActivity.class);
            // The text is passed without any check under the "cellphone" extra, so an empty field
            // sends an empty string and SearchListActivity has to cope with that.
            intent.putExtra("cellphone",phoneEt.getText().toString());
            startActivity(intent);
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_plus_friend;
    }
}
