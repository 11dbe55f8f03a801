/*
 * Shows a fixed list of ready-made Views as ViewPager pages: instantiateItem attaches the view at
 * a position and returns that same view as its key, isViewFromObject matches by identity, and
 * destroyItem detaches it.
 */
package com.star.taxbaby.emoji;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * ViewPager适配器
 *
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pageViews;

    public ViewPagerAdapter(List<View> views) {
        pageViews = views;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }


    @Override
    public int getItemPosition(Object object) {
        // Defers to PagerAdapter, which reports every page as unchanged, so existing pages keep
        // their views after notifyDataSetChanged.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(View v, int position, Object obj) {
        ((ViewPager) v).removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(View v, int position) {
        ViewPager vp = (ViewPager) v;
        vp.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
