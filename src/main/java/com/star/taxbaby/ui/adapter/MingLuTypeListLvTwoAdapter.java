/*
 * Shows a list of ContactEntity as single-line rows of contact names, using the same row layout as
 * MingLuTypeListLvAdapter. The list is kept by reference, so its size and items are read live on
 * each call and later changes appear after notifyDataSetChanged.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.ContactEntity;

import java.util.List;

public class MingLuTypeListLvTwoAdapter extends BaseAdapter {

    /**
     * Must be non-null, because getCount calls size() on it directly.
     */
    private List<ContactEntity> entityList;

    public MingLuTypeListLvTwoAdapter(List<ContactEntity> entityList) {
        this.entityList = entityList;
    }

    @Override
    public int getCount() {

        return entityList.size();
    }

    @Override
    public Object getItem(int position) {
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are inflated once and their TextView is cached in the tag, so recycled views skip
        // the lookup.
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

        viewHolder.name.setText(entityList.get(position).getName());

        return convertView;
    }

    private class ViewHolder {
        TextView name;

    }
}
