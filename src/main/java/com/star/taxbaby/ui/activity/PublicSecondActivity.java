/*
 * Shows the agents of one organisation. The organisation's code arrives as the "dm" extra and its
 * name as "tittleName". initData puts that name in the first two titles, then posts the code as
 * swjgDm to the agent-list endpoint through its own NoHttp queue. onResponseListener parses the
 * reply into entity, fills the list and sets the third title from it. Tapping a row reads the same
 * entity to open MingLuDetailActivity for that agent.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.AgentByOrgEntity;
import com.star.taxbaby.ui.adapter.PublicSecondAdapter;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

public class PublicSecondActivity extends BaseActivity {
    /**
     * Serves as the queue's thread pool size in newRequestQueue and also as the what code of the
     * single request.
     */
    private static final int NOHTTP_REGISTER = 1;
    private AgentByOrgEntity entity;
    private PublicSecondAdapter adapter;
    private RequestQueue requestQueue;
    private ImageView backImg;
    private ListView listView;
    private TextView oneName, twoName, threeName;
    private String dm;
    private String nameStr;

    @Override
    protected void initView() {
        backImg = bindView(R.id.public_second_back);
        listView = bindView(R.id.public_second_lv);
        oneName = bindView(R.id.public_second_tittle_name);
        twoName = bindView(R.id.public_second_two_name);
        threeName = bindView(R.id.public_second_three_name);
    }

    @Override
    protected void initData() {
        dm = getIntent().getStringExtra("dm");
        nameStr = getIntent().getStringExtra("tittleName");
        oneName.setText(nameStr);
        twoName.setText(nameStr);
        requestQueue = NoHttp.newRequestQueue(NOHTTP_REGISTER);
        Request<String> request = NoHttp.createStringRequest("https://www.taxservice.example/SBB/client/taxpayerCommonApp/findTaxAgentListByOrg", RequestMethod.POST);
        // dm comes straight from the intent, so a launch without the "dm" extra posts a null
        // swjgDm.
        request.add("swjgDm", dm);
        requestQueue.add(NOHTTP_REGISTER, request, onResponseListener);
    }

    /**
     * This is initialised as a field, so it already exists when initData hands it to
     * requestQueue.add.
     */
    private OnResponseListener<String> onResponseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            entity = new AgentByOrgEntity();
            Gson gson = new Gson();
            entity = gson.fromJson(response.get(), AgentByOrgEntity.class);
            // A false result leaves the list without an adapter and leaves the third title
            // unchanged.
            if (entity.isResult()) {
                adapter = new PublicSecondAdapter(entity);
                listView.setAdapter(adapter);
                threeName.setText(entity.getData().getSwjgMc());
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
    protected void initListener() {
        backImg.setOnClickListener(view -> finish());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(PublicSecondActivity.this, MingLuDetailActivity.class);
            // The row position indexes getTaxAgentList directly. The agent's getSwryDm value goes
            // on under the same "dm" key that this screen itself received.
            intent.putExtra("dm", entity.getData().getTaxAgentList().get(position).getSwryDm());
            startActivity(intent);

        });
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_public_second;
    }
}
