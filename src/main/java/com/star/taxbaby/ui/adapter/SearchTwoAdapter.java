/*
 * Fills a ListView from a SearchEntity's contact list or friend list, chosen by the type string
 * "contact" or "friend". Each row shows the item's name and its insert time formatted by
 * DataUtils.getDateToString. getCount, getItem and getView use the same type checks, so counts and
 * rows agree. Any other type yields zero rows and a null item.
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
 * Describe：搜索界面数据二号适配器
 */
public class SearchTwoAdapter extends BaseAdapter {

    private SearchEntity searchEntity;
    /**
     * This must be non-null, because each method calls type.equals.
     */
    private String type;

    public SearchTwoAdapter(SearchEntity searchEntity, String type) {
        this.searchEntity = searchEntity;
        this.type = type;
    }

    @Override
    public int getCount() {
        if (type.equals("contact"))
            return searchEntity.getData().getContactList().size();
        else if (type.equals("friend"))
            return searchEntity.getData().getFriendList().size();
        // With an unknown type there are no rows, so getView's branches are never needed.
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (type.equals("contact"))
            return searchEntity.getData().getContactList().get(i);
        else if (type.equals("friend"))
            return searchEntity.getData().getFriendList().get(i);
        return null;
    }

    /**
     * The id is the position itself.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SearchViewHolder holder;
        // The holder stored in the tag lets a recycled row skip findViewById.
        if (view == null){
            holder = new SearchViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_one, null);
            holder.name = view.findViewById(R.id.item_search_one_name);
            holder.time = view.findViewById(R.id.item_search_one_time);

            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }

        // Each branch reads name and time from the same list that getCount used, so i is within
        // range.
        if (type.equals("contact")){
            holder.name.setText(searchEntity.getData().getContactList().get(i).getName());
            holder.time.setText(DataUtils.getDateToString(searchEntity.getData().getContactList().get(i).getInsertTime().getTime()));
        } else if (type.equals("friend")){
            holder.name.setText(searchEntity.getData().getFriendList().get(i).getName());
            holder.time.setText(DataUtils.getDateToString(searchEntity.getData().getFriendList().get(i).getInsertTime().getTime()));
        }

        return view;
    }

    private class SearchViewHolder{
        TextView name;
        TextView time;
    }
}
