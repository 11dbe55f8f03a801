/*
 * Lists the tax organisations held in a TaxOrgEntity as one text row each, showing the getSwjgMc
 * value. Every method reads entity.getData().getTaxOrgList() at call time, so the entity, its data
 * and the list must be non-null before the adapter is attached.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.TaxOrgEntity;

public class PublicLvAdapter extends BaseAdapter {

    private TaxOrgEntity entity;

    public PublicLvAdapter(TaxOrgEntity entity) {
        this.entity = entity;
    }

    @Override
    public int getCount() {
        // A null entity, data or list throws here. No empty fallback exists, unlike
        // NoticeLvAdapter.
        return entity.getData().getTaxOrgList().size();
    }

    @Override
    public Object getItem(int position) {
        return entity.getData().getTaxOrgList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when no recycled view exists. The holder in the tag lets recycled
        // views skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_public_lv, null);
            viewHolder.name = convertView.findViewById(R.id.item_public_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the name view is filled for each row.
        viewHolder.name.setText(entity.getData().getTaxOrgList().get(position).getSwjgMc());
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView message;
        TextView job;
    }
}
