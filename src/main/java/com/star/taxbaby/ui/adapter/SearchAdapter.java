/*
 * Fills a ListView from one list inside a SearchEntity, picked by the type string: "notice",
 * "proclamation" or "urge_pay". Each row shows the item's name and its insert time formatted by
 * DataUtils.getDateToString. getCount, getItem and getView all branch on the same type, so they
 * stay in step. Any other type gives zero rows.
 */
package com.star.taxbaby.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.SearchEntity;
import com.star.taxbaby.util.DataUtils;

/**
 * Describe：搜索界面数据适配器
 */
public class SearchAdapter extends BaseAdapter {

    private SearchEntity searchEntity;
    /**
     * This must be non-null, because every method calls equals or switch on it.
     */
    private String type;

    public SearchAdapter(SearchEntity searchEntity, String type) {
        this.searchEntity = searchEntity;
        this.type = type;
    }

    @Override
    public int getCount() {
        // The count comes from whichever list matches type, and that list must exist in the
        // entity's data.
        if (type.equals("notice"))
            return searchEntity.getData().getNoticeList().size();
        else if (type.equals("proclamation"))
            return searchEntity.getData().getProclamationList().size();
        else if (type.equals("urge_pay"))
            return searchEntity.getData().getUrgePayList().size();
        // For an unknown type the ListView sees no rows, so getView is never asked for one.
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (type.equals("notice"))
            return searchEntity.getData().getNoticeList().get(i);
        else if (type.equals("proclamation"))
            return searchEntity.getData().getProclamationList().get(i);
        else if (type.equals("urge_pay"))
            return searchEntity.getData().getUrgePayList().get(i);
        // Null is returned only for an unknown type, where the count is already zero.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes when the list order changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SearchViewHolder holder;
        // A new row builds a holder and keeps it in the view's tag. A recycled view reuses that
        // holder, so findViewById runs once per row view.
        if (view == null){
            holder = new SearchViewHolder();
            // The view is inflated without a parent, so root layout params from the XML are not
            // applied.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_one, null);
            holder.name = view.findViewById(R.id.item_search_one_name);
            holder.time = view.findViewById(R.id.item_search_one_time);

            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }

        switch (type){
            case "notice":
                holder.name.setText(searchEntity.getData().getNoticeList().get(i).getName());
                // The insert time's getTime() value is converted to display text by
                // DataUtils.getDateToString.
                holder.time.setText(DataUtils.getDateToString(searchEntity.getData().getNoticeList().get(i).getInsertTime().getTime()));
                break;
            case "proclamation":
                holder.name.setText(searchEntity.getData().getProclamationList().get(i).getName());
                holder.time.setText(DataUtils.getDateToString(searchEntity.getData().getProclamationList().get(i).getInsertTime().getTime()));
                break;
            case "urge_pay":
                holder.name.setText(searchEntity.getData().getUrgePayList().get(i).getName());
                holder.time.setText(DataUtils.getDateToString(searchEntity.getData().getUrgePayList().get(i).getInsertTime().getTime()));
                break;
        }
        return view;
    }

    private class SearchViewHolder{
        TextView name;
        TextView time;
    }
}
