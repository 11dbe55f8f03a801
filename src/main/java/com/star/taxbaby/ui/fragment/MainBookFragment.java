/*
 * Contacts tab that shows the user's friends on two pager pages, taxpayers and tax agents, each
 * page a MainBookViewHolder linked to a TabLayout. initViews builds the two holders, initData
 * fetches the friend list, and setUI sorts the friends by the first letter of their name's
 * spelling and hands each page its share. onResume refreshes a badge with the count of pending
 * friend requests. The holders call back into initData on pull-to-refresh, and friendList stops
 * the spinner on every holder once a response arrives.
 */
package com.star.taxbaby.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseFragment;
import com.star.taxbaby.base.SessionStorage;
import com.star.taxbaby.entity.BookFriendEntity;
import com.star.taxbaby.ui.activity.ContactActivity;
import com.star.taxbaby.ui.activity.MingLuActivity;
import com.star.taxbaby.ui.activity.NewFriendActivity;
import com.star.taxbaby.ui.activity.PlusFriendActivity;
import com.star.taxbaby.ui.activity.SearchActivity;
import com.star.taxbaby.ui.adapter.ContactPageAdaptor;
import com.star.taxbaby.ui.pinyin.CharacterParser;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录
 */
public class MainBookFragment extends BaseFragment {

    private LinearLayout sjlxrLine;
    private LinearLayout publicLine;
    private LinearLayout sxhyLine, mlLine;
    private RelativeLayout newFriendLine;
    private ImageView plusImg;
    private TextView searchTv;
    private TextView newFriendTv;
    private ViewPager viewpager;
    private BookFriendEntity entity;
    private CharacterParser characterParser;
    private TabLayout tabLayout;

    /**
     * Index 0 is the taxpayer page and index 1 the tax-agent page; setUI depends on this order,
     * and the pager adapter receives the holders in the same order.
     */
    private List<MainBookViewHolder> holders;

    @Override
    protected int getLayout() {
        return R.layout.fragment_main_book;
    }

    @Override
    protected void initViews(View view) {
        sjlxrLine = findId(R.id.book_line_sjlxr);
        publicLine = findId(R.id.book_line_public);
        newFriendLine = findId(R.id.friend_line);
        newFriendTv = findId(R.id.friend_tv);
        sxhyLine = findId(R.id.book_line_sxhy);
        mlLine = findId(R.id.book_line_ml);
        plusImg = findId(R.id.book_plus);
        searchTv = findId(R.id.search_tv);

        characterParser = CharacterParser.getInstance();

        viewpager = findId(R.id.viewpager);
        holders = new ArrayList<>();
        holders.add(MainBookViewHolder.holder(mContext, this));
        holders.add(MainBookViewHolder.holder(mContext, this));

        ContactPageAdaptor contactPageAdaptor = new ContactPageAdaptor(holders);
        viewpager.setAdapter(contactPageAdaptor);
        tabLayout = findId(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewpager);
    }

    @Override
    protected void initData() {
        friendList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the badge is fetched again each time the
        // tab returns to the foreground.
        refreshBadge();
    }

    private void refreshBadge() {
        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(NoHttpRequestResultHandler.FRIEND_APPLY_COUNT)
                .url("https://www.taxapp.example/SBB/client/imApp/findFriendApplyCount")
                .withIdentity()
                .build()).runOnUI()
                .success(response -> {
                    try {
                        RequestResultParser parser = RequestResultParser.parse(response.get());
                        if (parser.result()) {
                            Double applyNum = (Double) parser.get("friendApplyNum");
                            // The count arrives as a Double, and comparing it with 0 unboxes it,
                            // so a response without friendApplyNum throws and lands in the catch,
                            // leaving the badge as it was. Example: 3.0 shows "3" through
                            // intValue, while 0.0 hides the row.
                            if (applyNum == 0) {
                                newFriendLine.setVisibility(View.INVISIBLE);
                                newFriendTv.setText("");
                            } else {
                                newFriendLine.setVisibility(View.VISIBLE);
                                newFriendTv.setText(applyNum.intValue() + "");
                            }
                        } else {
                            Toast.makeText(getActivity(), parser.message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    private void friendList() {
        NoHttpRequestManager.addRequest(
                RequestParams.builder()
                        .what(NoHttpRequestResultHandler.FRIEND_LIST)
                        .url("https://www.taxapp.example/SBB/client/imApp/findFriendList")
                        .withIdentity()
                        .build()
        ).success(response -> {
            Gson gson = new Gson();
            entity = gson.fromJson(response.get(), BookFriendEntity.class);
            // A false result leaves both pages as they were, but the loop below still runs, so a
            // refresh spinner stops on any response.
            if (entity.isResult()) {
                ((Activity) mContext).runOnUiThread(() -> setUI());
            }
            // Each holder posts its own setRefreshing(false) to the UI thread, so this loop can
            // run on the callback's thread.
            for (MainBookViewHolder holder : holders) {
                holder.stopRefresh();
            }
        });
    }

    @Override
    protected void initListeners() {
        // Each row or icon opens its own screen with a plain Intent that carries no extras.
        sjlxrLine.setOnClickListener((view) -> startActivity(new Intent(getActivity(), ContactActivity.class)));
        publicLine.setOnClickListener((view) -> startActivity(new Intent(getActivity(), MainPublicFragment.class)));
        sxhyLine.setOnClickListener((view) -> startActivity(new Intent(getActivity(), NewFriendActivity.class)));
        mlLine.setOnClickListener((view) -> startActivity(new Intent(getActivity(), MingLuActivity.class)));
        plusImg.setOnClickListener((view) -> startActivity(new Intent(getActivity(), PlusFriendActivity.class)));
        searchTv.setOnClickListener((view) -> startActivity(new Intent(getActivity(), SearchActivity.class)));
    }

    private void setUI() {
        // separateLists stores all friends in SessionStorage, sets each contact's capital and
        // sorts them; each page takes its own friends in that order.
        List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> taxpayers = separateLists();
        // The copy is taken before filtering so both pages start from the same sorted sequence.
        // retainAll keeps that order and drops entries not equal to a member of the server's list,
        // so a contact in both lists appears on both pages and one in neither appears on none.
        List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> taxagents = new ArrayList<>(taxpayers);
        taxpayers.retainAll(entity.getData().getFriendMap().getTaxpayerList());
        taxagents.retainAll(entity.getData().getFriendMap().getTaxagentList());
        holders.get(0).initialize(taxpayers);
        holders.get(1).initialize(taxagents);
    }

    /**
     * 联系人分组
     */
    private List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> separateLists() {
        List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> list = new ArrayList<>();

        if (entity != null) {
            // The response is stored first and the loop reads contacts() back, so the pages show
            // whatever SessionStorage derives from this entity.
            SessionStorage.storage().setAllFriends(entity);
            for (BookFriendEntity.DataBean.FriendMapBean.TaxUser contactBean : SessionStorage.storage().contacts()) {
                String pinyin = characterParser.getSpelling(contactBean.getRealname());
                // Only the first character of the spelling decides the group. Example: a spelling
                // starting "zh" gives "Z", while one starting with a digit gives "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母

                if (sortString.matches("[A-Z]")) {
                    contactBean.setCapital(sortString.toUpperCase());
                } else {
                    // "@" is never assigned here, yet the comparator below still orders it first.
                    contactBean.setCapital("#");
                }
                list.add(contactBean);
            }

            // Letters sort alphabetically, "#" sorts after the letters and "@" before them; within
            // a group the order is kept.
            Collections.sort(list, (p1, p2) -> {
                // Example: capitals [#, B, A, #] sort to [A, B, #, #].
                if (p1.getCapital().equals(p2.getCapital())) {
                    return 0;
                } else if (p1.getCapital().equals("@") || p2.getCapital().equals("#")) {
                    return -1;
                } else if (p1.getCapital().equals("#") || p2.getCapital().equals("@")) {
                    return 1;
                } else {
                    return p1.getCapital().compareTo(p2.getCapital());
                }
            });
        }
        return list;
    }

    /**
     * Public so other classes holding this fragment can show a short toast in its context.
     */
    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
