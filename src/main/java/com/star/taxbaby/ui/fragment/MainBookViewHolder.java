/*
 * One page of the contacts pager. It lazily inflates a pull-to-refresh list with a letter side bar
 * and fills it with the contacts handed in by MainBookFragment. initialize copies the list and
 * posts setUI to the UI thread, and setUI does nothing until getView has inflated the view.
 * getView's first call runs setUI itself, so the rows appear after whichever of the two happens
 * last. A pull-to-refresh asks the fragment to reload, and the fragment ends the spinner through
 * stopRefresh.
 */
package com.star.taxbaby.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersDecoration;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseApplication;
import com.star.taxbaby.entity.BookFriendEntity;
import com.star.taxbaby.ui.adapter.ContactAdapter;
import com.star.taxbaby.ui.widget.DividerDecoration;
import com.star.taxbaby.ui.widget.SwipeItemLayout;
import com.star.taxbaby.ui.widget.TouchableRecyclerView;
import com.star.taxbaby.ui.widget.ZSideBar;

import java.util.ArrayList;
import java.util.List;

public class MainBookViewHolder implements SwipeRefreshLayout.OnRefreshListener {
    private View view;
    private MainBookFragment fragment;
    private ContactAdapter mAdapter;
    private TouchableRecyclerView mRecyclerView;
    private ZSideBar mZSideBar;
    private SwipeRefreshLayout refreshLayout;
    private Context mContext;

    private List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> contacts;

    private MainBookViewHolder(Context context, MainBookFragment fragment) {
        this.fragment = fragment;
        contacts = new ArrayList<>();
        this.mContext = context;
    }

    public static MainBookViewHolder holder(Context mContext, MainBookFragment fragment) {
        return new MainBookViewHolder(mContext, fragment);
    }

    private void initView() {
        mZSideBar = view.findViewById(R.id.contact_zsidebar);
        mRecyclerView = view.findViewById(R.id.contact_member);
        refreshLayout = view.findViewById(R.id.refresh_layout);

        setUI();
    }

    public void initialize(List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> list) {
        // Refilling in place keeps contacts as the same list object that was passed to the adapter
        // constructor.
        contacts.clear();
        contacts.addAll(list);

        // Posting through the app's current activity lets initialize be called from a network
        // callback thread.
        BaseApplication.currentActivity().runOnUiThread(() -> setUI());
    }

    public View getView() {
        // Both getView overloads inflate only once, so a later call with a parent returns the view
        // that the first call inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_contact, null, false);
            initView();
        }
        return view;
    }

    public View getView(ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_contact, parent, false);
            initView();
        }
        return view;
    }

    private void setUI() {
        if (view == null) {
            return;
        }

        boolean hasData = contacts != null && contacts.size() != 0;

        // The first call builds the adapter, the decorations, the swipe touch listener and the
        // refresh listener, all once. Later calls only push the new contacts into the existing
        // adapter, and only when the list is not empty.
        if (mAdapter == null) {
            mAdapter = new ContactAdapter(fragment, contacts);
            LinearLayoutManager mContactLayoutManager =
                    new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mContactLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
            final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
            mRecyclerView.addItemDecoration(headersDecor);
            mRecyclerView.addItemDecoration(new DividerDecoration(mContext));
            mRecyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(fragment.getContext()));
            // Clears the cached sticky headers on each full data change so section headers match
            // the new rows.
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    headersDecor.invalidateHeaders();
                }
            });

            refreshLayout.setColorSchemeColors(Color.RED);
            refreshLayout.setOnRefreshListener(this);
        } else if (hasData) {
            mAdapter.addAll(contacts);
            mAdapter.notifyDataSetChanged();
        }

        if (hasData) {
            // The side bar is linked to the list only when there are rows to jump to.
            mZSideBar.setupWithRecycler(mRecyclerView);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads through the fragment's initData, whose response calls stopRefresh on both
        // holders.
        fragment.initData();
    }

    public void stopRefresh() {
        if (refreshLayout != null) {
            // refreshLayout is null until the view is inflated, so a holder with no view skips
            // this.
            fragment.getActivity().runOnUiThread(() -> refreshLayout.setRefreshing(false));
        }
    }
}
