/*
 * Shows a role choice: each of two image buttons opens LoginActivity with the "type" extra set to
 * "nsr" or "swry" and then finishes this screen.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;

public class StartActivity extends BaseActivity {
    private ImageView nsrLine;
    private ImageView swryLine;

    @Override
    protected void initView() {
        nsrLine = bindView(R.id.start_line_nsr);
        swryLine = bindView(R.id.start_line_swry);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initListener() {
        // Starts login with request code 1 and finishes right away, so the user cannot return to
        // this screen with back.
        nsrLine.setOnClickListener((v) -> {
            Intent loginIntent = new Intent(StartActivity.this, LoginActivity.class);
            loginIntent.putExtra("type", "nsr");
            startActivityForResult(loginIntent,1);
            finish();
        });

        swryLine.setOnClickListener((v) -> {
            Intent loginIntent = new Intent(StartActivity.this, LoginActivity.class);
            loginIntent.putExtra("type", "swry");
            startActivityForResult(loginIntent,1);
            finish();
        });
    }

    /**
     * Closes this screen when a started activity returns RESULT_OK; any other result code leaves
     * it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_start;
    }


}
