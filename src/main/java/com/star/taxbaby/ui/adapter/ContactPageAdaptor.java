package com.star.taxbaby.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.star.taxbaby.ui.fragment.MainBookViewHolder;

import java.util.List;

/**
 * Pager over a fixed set of holders. Each page's view belongs to its holder and is reused.
 */
public class ContactPageAdaptor extends PagerAdapter {
    private List<MainBookViewHolder> holders;

    public ContactPageAdaptor(List<MainBookViewHolder> holders) {
        this.holders = holders;
    }

    @Override
    public int getCount() {
        return holders.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MainBookViewHolder holder = holders.get(position);
        // The holder's view serves as the page key, and isViewFromObject compares it by identity.
        container.addView(holder.getView());

        return holder.getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view must leave the container here. Re-adding a view that still has a parent throws.
        // PagerAdapter's own destroyItem only throws, so it is not called.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only position 0 is 企业好友; every other position is 税务好友.
        return position == 0 ? "企业好友" : "税务好友";
    }
}
