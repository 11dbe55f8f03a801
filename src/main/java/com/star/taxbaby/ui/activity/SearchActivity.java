/*
 * Runs a search screen in which the user enters text and picks one of six category tabs, then
 * shows the matching rows in up to five result sections. Each search posts the text and the
 * current searchType, and Gson parses the reply into a SearchEntity kept in entity. Each section
 * is shown with its own adapter only when its list in the reply has rows. The tab listeners change
 * searchType, restyle every tab and search again. Item clicks read the tapped row from entity by
 * position and open a detail screen, and searchCount keeps only the newest reply.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.entity.SearchEntity;
import com.star.taxbaby.ui.adapter.SearchAdapter;
import com.star.taxbaby.ui.adapter.SearchTwoAdapter;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.view.ListViewForScrollView;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView backImg;
    private TextView tittleName;
    private TextView searchTv;
    private ListViewForScrollView swtzLv;
    private ListViewForScrollView zctsLv;
    private ListViewForScrollView cbcjLv;
    private ListViewForScrollView txlLv;
    private ListViewForScrollView hyLv;
    private EditText editText;
    /**
     * Section containers: searchContent sets all five to GONE and makes a container VISIBLE again
     * only when its list in the accepted reply is non-empty.
     */
    private LinearLayout swtzLine;
    private LinearLayout zctsLine;
    private LinearLayout cbcjLine;
    private LinearLayout txlLine;
    private LinearLayout hyLine;

    /**
     * Adapters are rebuilt from the new entity whenever their section has rows, so they always
     * index the same lists that onItemClick reads.
     */
    private SearchAdapter swtzAdapter;
    private SearchAdapter zctsAdapter;
    private SearchAdapter cbcjAdapter;
    private SearchTwoAdapter txlAdapter;
    private SearchTwoAdapter hyAdapter;

    /**
     * Latest accepted search reply. Replies to older requests never overwrite it, so click
     * positions refer to the lists on screen.
     */
    private SearchEntity entity;

    /**
     * Label and underline pairs for the six tabs: the selected tab gets the highlight colour and a
     * VISIBLE underline, and the others get black text and an INVISIBLE underline, which keeps
     * their layout space.
     */
    private TextView allTv;
    private View allView;
    private TextView swtzTv;
    private View swtzView;
    private TextView zctsTv;
    private View zctsView;
    private TextView cbcjTv;
    private View cbcjView;
    private TextView txlTv;
    private View txlView;
    private TextView hyTv;
    private View hyView;

    /**
     * Sent as the searchType parameter of every search; the tab handlers set it to "all",
     * "notice", "proclamation", "urge_pay", "contact" or "friend".
     */
    private String searchType = "all";

    /** Counts the searches sent; only the reply to the latest one is shown. */
    private int searchCount;

    @Override
    protected void initView() {
        backImg = bindView(R.id.search_activity_back);
        tittleName = bindView(R.id.search_activity_tittle_name);
        editText = bindView(R.id.search_activity_search_tv);
        searchTv = bindView(R.id.search_activity_search);
        allTv = bindView(R.id.search_activity_all);
        allView = bindView(R.id.search_activity_all_view);
        swtzTv = bindView(R.id.search_activity_swtz);
        swtzView = bindView(R.id.search_activity_swtz_view);
        zctsTv = bindView(R.id.search_activity_zcts);
        zctsView = bindView(R.id.search_activity_zcts_view);
        cbcjTv = bindView(R.id.search_activity_cbcj);
        cbcjView = bindView(R.id.search_activity_cbcj_view);
        txlTv = bindView(R.id.search_activity_txl);
        txlView = bindView(R.id.search_activity_txl_view);
        hyTv = bindView(R.id.search_activity_hy);
        hyView = bindView(R.id.search_activity_hy_view);
        swtzLine = bindView(R.id.swtz_line);
        zctsLine = bindView(R.id.zcts_line);
        cbcjLine = bindView(R.id.cbcj_line);
        txlLine = bindView(R.id.txl_line);
        hyLine = bindView(R.id.hy_line);
        swtzLv = bindView(R.id.swtz_lv);
        zctsLv = bindView(R.id.zcts_lv);
        cbcjLv = bindView(R.id.cbcj_lv);
        txlLv = bindView(R.id.txl_lv);
        hyLv = bindView(R.id.hy_lv);
    }


    @Override
    protected void initData() {
        // The title text comes from the "name" value stored in shared preferences.
        tittleName.setText(PreferencesUtils.getSharePreStr(SearchActivity.this, "name"));

    }

    /**
     * Searches for content using the current searchType. All five sections are hidden first, so a
     * section shows only when this response has rows for it; a reply that arrives after a later
     * search was sent is dropped. If the success callback never runs, every section stays hidden.
     */
    private void searchContent(String content) {
        // Hiding every section before the request keeps results from a previous text or tab off
        // screen while the new reply is pending.
        cbcjLine.setVisibility(View.GONE);
        zctsLine.setVisibility(View.GONE);
        swtzLine.setVisibility(View.GONE);
        txlLine.setVisibility(View.GONE);
        hyLine.setVisibility(View.GONE);

        // The request carries the SEARCH what code, the current searchType and the raw text, and
        // withIdentity is added as it is for the app's other requests.
        RequestParams params = RequestParams.builder()
                .what(NoHttpRequestResultHandler.SEARCH)
                .url("https://taxservice.example/SBB/client/systemCommonApp/searchContent")
                .withParam("searchType", searchType)
                .withParam("searchContent", content)
                .withIdentity()
                .build();


        // Each call captures its own sequence number. For example, if search 1 and then search 2
        // are sent, searchCount is 2; when reply 1 arrives, 1 != 2, so it returns without touching
        // entity or any section.
        final int search = ++searchCount;
        NoHttpRequestManager.addRequest(params).runOnUI()
                .success(response -> {
                    if (search != searchCount) {
                        return;
                    }
                    // entity is replaced only here, after the staleness check, so a dropped reply
                    // leaves the previous rows intact for onItemClick.
                    entity = new Gson().fromJson(response.get(), SearchEntity.class);
                    Log.i("=====Search", searchType + "---" + response.get());
                    // Both a null list and an empty list leave the section hidden. The three
                    // notice-style lists use SearchAdapter with a type key, and the friend and
                    // contact lists use SearchTwoAdapter.
                    if (entity.getData().getNoticeList() != null && entity.getData().getNoticeList().size() != 0) {
                        swtzLine.setVisibility(View.VISIBLE);
                        swtzAdapter = new SearchAdapter(entity, "notice");
                        swtzLv.setAdapter(swtzAdapter);
                    }
                    if (entity.getData().getProclamationList() != null && entity.getData().getProclamationList().size() != 0) {
                        zctsLine.setVisibility(View.VISIBLE);
                        zctsAdapter = new SearchAdapter(entity, "proclamation");
                        zctsLv.setAdapter(zctsAdapter);
                    }
                    if (entity.getData().getUrgePayList() != null && entity.getData().getUrgePayList().size() != 0) {
                        cbcjLine.setVisibility(View.VISIBLE);
                        cbcjAdapter = new SearchAdapter(entity, "urge_pay");
                        cbcjLv.setAdapter(cbcjAdapter);
                    }
                    if (entity.getData().getFriendList() != null && entity.getData().getFriendList().size() != 0) {
                        hyLine.setVisibility(View.VISIBLE);
                        hyAdapter = new SearchTwoAdapter(entity, "friend");
                        hyLv.setAdapter(hyAdapter);
                    }
                    if (entity.getData().getContactList() != null && entity.getData().getContactList().size() != 0) {
                        txlLine.setVisibility(View.VISIBLE);
                        txlAdapter = new SearchTwoAdapter(entity, "contact");
                        txlLv.setAdapter(txlAdapter);
                    }

                });

    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener((v) -> finish());
        // The keyboard search action runs a search only when the box is not exactly empty, so text
        // made only of spaces is still sent. Both branches return false, so the event is not
        // consumed and the default editor handling still runs.
        editText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!"".equals(editText.getText().toString())) {
                    searchContent(editText.getText().toString());
                }
                return false;
            }
            return false;
        });

        // Each tab handler sets searchType, restyles all six tabs and searches at once. Unlike the
        // search button, it does not check for empty text, so switching tabs with an empty box
        // still posts a request.
        allTv.setOnClickListener((v) -> {
            searchType = "all";
            allTv.setTextColor(Color.parseColor("#3bb5c1"));
            allView.setVisibility(View.VISIBLE);
            swtzTv.setTextColor(Color.parseColor("#000000"));
            swtzView.setVisibility(View.INVISIBLE);
            zctsTv.setTextColor(Color.parseColor("#000000"));
            zctsView.setVisibility(View.INVISIBLE);
            cbcjTv.setTextColor(Color.parseColor("#000000"));
            cbcjView.setVisibility(View.INVISIBLE);
            txlTv.setTextColor(Color.parseColor("#000000"));
            txlView.setVisibility(View.INVISIBLE);
            hyTv.setTextColor(Color.parseColor("#000000"));
            hyView.setVisibility(View.INVISIBLE);
            searchContent(editText.getText().toString());
        });

        // Same pattern as the all tab, with "notice" as the type. Every handler resets all six
        // tabs by hand, so adding a tab means editing each of them.
        swtzTv.setOnClickListener((v) -> {
            searchType = "notice";
            allTv.setTextColor(Color.parseColor("#000000"));
            allView.setVisibility(View.INVISIBLE);
            swtzTv.setTextColor(Color.parseColor("#3bb5c1"));
            swtzView.setVisibility(View.VISIBLE);
            zctsTv.setTextColor(Color.parseColor("#000000"));
            zctsView.setVisibility(View.INVISIBLE);
            cbcjTv.setTextColor(Color.parseColor("#000000"));
            cbcjView.setVisibility(View.INVISIBLE);
            txlTv.setTextColor(Color.parseColor("#000000"));
            txlView.setVisibility(View.INVISIBLE);
            hyTv.setTextColor(Color.parseColor("#000000"));
            hyView.setVisibility(View.INVISIBLE);
            searchContent(editText.getText().toString());
        });

        // Selects "proclamation" and highlights only the zcts tab.
        zctsTv.setOnClickListener((v) -> {
            searchType = "proclamation";
            allTv.setTextColor(Color.parseColor("#000000"));
            allView.setVisibility(View.INVISIBLE);
            swtzTv.setTextColor(Color.parseColor("#000000"));
            swtzView.setVisibility(View.INVISIBLE);
            zctsTv.setTextColor(Color.parseColor("#3bb5c1"));
            zctsView.setVisibility(View.VISIBLE);
            cbcjTv.setTextColor(Color.parseColor("#000000"));
            cbcjView.setVisibility(View.INVISIBLE);
            txlTv.setTextColor(Color.parseColor("#000000"));
            txlView.setVisibility(View.INVISIBLE);
            hyTv.setTextColor(Color.parseColor("#000000"));
            hyView.setVisibility(View.INVISIBLE);
            searchContent(editText.getText().toString());
        });

        // Selects "urge_pay" and highlights only the cbcj tab.
        cbcjTv.setOnClickListener((v) -> {
            searchType = "urge_pay";
            allTv.setTextColor(Color.parseColor("#000000"));
            allView.setVisibility(View.INVISIBLE);
            swtzTv.setTextColor(Color.parseColor("#000000"));
            swtzView.setVisibility(View.INVISIBLE);
            zctsTv.setTextColor(Color.parseColor("#000000"));
            zctsView.setVisibility(View.INVISIBLE);
            cbcjTv.setTextColor(Color.parseColor("#3bb5c1"));
            cbcjView.setVisibility(View.VISIBLE);
            txlTv.setTextColor(Color.parseColor("#000000"));
            txlView.setVisibility(View.INVISIBLE);
            hyTv.setTextColor(Color.parseColor("#000000"));
            hyView.setVisibility(View.INVISIBLE);
            searchContent(editText.getText().toString());
        });

        // Selects "contact" and highlights only the txl tab.
        txlTv.setOnClickListener((v) -> {
            searchType = "contact";
            allTv.setTextColor(Color.parseColor("#000000"));
            allView.setVisibility(View.INVISIBLE);
            swtzTv.setTextColor(Color.parseColor("#000000"));
            swtzView.setVisibility(View.INVISIBLE);
            zctsTv.setTextColor(Color.parseColor("#000000"));
            zctsView.setVisibility(View.INVISIBLE);
            cbcjTv.setTextColor(Color.parseColor("#000000"));
            cbcjView.setVisibility(View.INVISIBLE);
            txlTv.setTextColor(Color.parseColor("#3bb5c1"));
            txlView.setVisibility(View.VISIBLE);
            hyTv.setTextColor(Color.parseColor("#000000"));
            hyView.setVisibility(View.INVISIBLE);
            searchContent(editText.getText().toString());
        });

        // Selects "friend" and highlights only the hy tab.
        hyTv.setOnClickListener((v) -> {
            searchType = "friend";
            allTv.setTextColor(Color.parseColor("#000000"));
            allView.setVisibility(View.INVISIBLE);
            swtzTv.setTextColor(Color.parseColor("#000000"));
            swtzView.setVisibility(View.INVISIBLE);
            zctsTv.setTextColor(Color.parseColor("#000000"));
            zctsView.setVisibility(View.INVISIBLE);
            cbcjTv.setTextColor(Color.parseColor("#000000"));
            cbcjView.setVisibility(View.INVISIBLE);
            txlTv.setTextColor(Color.parseColor("#000000"));
            txlView.setVisibility(View.INVISIBLE);
            hyTv.setTextColor(Color.parseColor("#3bb5c1"));
            hyView.setVisibility(View.VISIBLE);
            searchContent(editText.getText().toString());
        });

        // The search button skips empty text and otherwise searches with the current searchType,
        // which stays unchanged.
        searchTv.setOnClickListener((v) -> {
            if (editText.getText().toString().equals(""))
                return;
            searchContent(editText.getText().toString());
        });

        // All five lists share this activity as click listener, and onItemClick tells them apart
        // by the id of the parent view.
        swtzLv.setOnItemClickListener(this);
        zctsLv.setOnItemClickListener(this);
        cbcjLv.setOnItemClickListener(this);
        txlLv.setOnItemClickListener(this);
        hyLv.setOnItemClickListener(this);

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_search;
    }

    /**
     * The position indexes the entity list that matches the clicked ListView, because each adapter
     * was built from that same entity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.swtz_lv:
                SearchEntity.DataBean.NoticeListBean notice = entity.getData().getNoticeList().get(position);
                // A null row is skipped and no screen is opened.
                if (notice != null) {
                    // The three notice-style lists open NoticeDetailActivity with the same extras
                    // and differ only in the fixed title string. The token comes from
                    // SessionStorage, and isRead and noticeTaxId come from the row.
                    Intent noticeIntent = new Intent(this, NoticeDetailActivity.class);
                    noticeIntent.putExtra("id", notice.getId());
                    noticeIntent.putExtra("tittleName", "税务通知");
                    noticeIntent.putExtra("token", SessionStorage.storage().getToken());
                    noticeIntent.putExtra("isRead", notice.getReadFlag());
                    noticeIntent.putExtra("noticeTaxId", notice.getNoticeTaxId());
                    startActivity(noticeIntent);
                }
                break;
            case R.id.zcts_lv:
                SearchEntity.DataBean.ProclamationListBean zcts = entity.getData().getProclamationList().get(position);
                if (zcts != null) {
                    Intent zctsIntent = new Intent(this, NoticeDetailActivity.class);
                    zctsIntent.putExtra("id", zcts.getId());
                    zctsIntent.putExtra("tittleName", "政策推送");
                    zctsIntent.putExtra("token", SessionStorage.storage().getToken());
                    zctsIntent.putExtra("isRead", zcts.getReadFlag());
                    zctsIntent.putExtra("noticeTaxId", zcts.getNoticeTaxId());
                    startActivity(zctsIntent);
                }
                break;
            case R.id.cbcj_lv:
                SearchEntity.DataBean.UrgePayListBean cbcj = entity.getData().getUrgePayList().get(position);
                if (cbcj != null) {
                    Intent cbcjIntent = new Intent(this, NoticeDetailActivity.class);
                    cbcjIntent.putExtra("id", cbcj.getId());
                    cbcjIntent.putExtra("tittleName", "催报催缴");
                    cbcjIntent.putExtra("token", SessionStorage.storage().getToken());
                    cbcjIntent.putExtra("isRead", cbcj.getReadFlag());
                    cbcjIntent.putExtra("noticeTaxId", cbcj.getNoticeTaxId());
                    startActivity(cbcjIntent);
                }
                break;
            case R.id.txl_lv:
                SearchEntity.DataBean.ContactListBean txl = entity.getData().getContactList().get(position);
                // Contact rows open BookFriendDetailActivity with type 1, an empty head, the row's
                // name and cellphone, and the session token.
                Intent txlIntent = new Intent(this, BookFriendDetailActivity.class);
                txlIntent.putExtra("head", "");
                txlIntent.putExtra("name", txl.getName());
                txlIntent.putExtra("type", 1);
                txlIntent.putExtra("token", SessionStorage.storage().getToken());
                txlIntent.putExtra("cellphone", txl.getCellphone());
                startActivity(txlIntent);
                break;
            case R.id.hy_lv:
                SearchEntity.DataBean.FriendListBean hy = entity.getData().getFriendList().get(position);
                // Friend rows open the same screen without type or token, passing the IM user name
                // and an empty gs instead.
                Intent hyIntent = new Intent(this, BookFriendDetailActivity.class);
                hyIntent.putExtra("head", "");
                hyIntent.putExtra("name", hy.getName());
                hyIntent.putExtra("gs", "");
                hyIntent.putExtra("imUserName", hy.getImUsername());
                startActivity(hyIntent);
                break;
        }

    }
}
