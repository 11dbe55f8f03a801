/*
 * Backs a ListView with one of three lists held in a single IndustryListEntity, chosen by the type
 * string given at construction. getCount, getItem and getView each switch on that same type, so
 * all three always read the same list. Each row is one text line from item_ming_lu_type_list. A
 * type other than "hy", "qx" or "ks" gives a count of zero, so the list shows no rows.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.IndustryListEntity;

public class MingLuTypeListLvAdapter extends BaseAdapter {

    /**
     * Held by reference and read on every call, so its lists must be non-null for the chosen type.
     */
    private IndustryListEntity entity;
    /**
     * One of "hy", "qx" or "ks"; switching on a null String throws NullPointerException.
     */
    private String type;

    public MingLuTypeListLvAdapter(IndustryListEntity entity, String type) {
        this.entity = entity;
        this.type = type;
    }

    @Override
    public int getCount() {
        int count = 0;
        // There is no default branch, so an unmatched type leaves count at 0.
        switch (type) {
            case "hy":
                count = entity.getData().getIndustryList().size();
                break;
            case "qx":
                count = entity.getData().getTaxBureauList().size();
                break;
            case "ks":
                count = entity.getData().getDepartmentList().size();
                break;

        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // An unmatched type returns null.
        Object object = null;
        switch (type) {
            case "hy":
                object = entity.getData().getIndustryList().get(position);
                break;
            case "qx":
                object = entity.getData().getTaxBureauList().get(position);
                break;
            case "ks":
                object = entity.getData().getDepartmentList().get(position);
                break;

        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when the ListView has no recycled view; the ViewHolder kept as
        // the tag saves the findViewById lookup on reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_ming_lu_type_list, null);
            viewHolder.name = convertView.findViewById(R.id.item_ming_lu_type_list_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // "hy" rows show getName, while "qx" and "ks" rows both show getSwjgMc.
        switch (type) {
            case "hy":
                viewHolder.name.setText(entity.getData().getIndustryList().get(position).getName());
                break;
            case "qx":
                viewHolder.name.setText(entity.getData().getTaxBureauList().get(position).getSwjgMc());
                break;
            case "ks":
                viewHolder.name.setText(entity.getData().getDepartmentList().get(position).getSwjgMc());
                break;

        }
        return convertView;
    }

    private class ViewHolder {
        TextView name;
    }
}
