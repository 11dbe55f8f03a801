/*
 * Shows the company list of a MingLuListEntity in a ListView, one row per company, with the
 * taxpayer name on the first line and the company name plus taxpayer identity name on the second.
 * Rows whose company has a non-empty IM username are drawn in green; others use black and grey.
 * The entity's list is read on every call, and row views are recycled via a tag-stored holder.
 */
package com.star.taxbaby.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.MingLuListEntity;

public class MingLuListLvAdapter extends BaseAdapter {

    private MingLuListEntity entity;

    public MingLuListLvAdapter(MingLuListEntity entity) {
        this.entity = entity;
    }

    @Override
    public int getCount() {

        // No null check: data and its company list must be present before the adapter is attached.
        return entity.getData().getCompanyList().size();
    }

    @Override
    public Object getItem(int position) {

        return entity.getData().getCompanyList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ming_lu_list, null);
            holder.name = convertView.findViewById(R.id.item_ming_lu_list_name);
            holder.message = convertView.findViewById(R.id.item_ming_lu_list_gs);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MingLuListEntity.DataBean.CompanyListBean company = entity.getData().getCompanyList().get(position);
        // TextUtils.isEmpty treats null and "" alike, so both get the default colours.
        if (!TextUtils.isEmpty(company.getImUsername())){
            holder.name.setTextColor(Color.parseColor("#32cd32"));
            holder.message.setTextColor(Color.parseColor("#32cd32"));
        }else {
            holder.name.setTextColor(Color.BLACK);
            holder.message.setTextColor(Color.parseColor("#666666"));
        }
        holder.name.setText(company.getTaxPayerName());
        // The two parts are joined with one space, so company A and identity B give "A B"; a null
        // part prints as "null".
        holder.message.setText(company.getCompanyName() + " " + company.getTaxPayerIdentityName());

        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView message;
    }
}
