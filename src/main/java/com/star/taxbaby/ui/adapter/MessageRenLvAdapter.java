/*
 * Lists customer detail rows from a CustomerDetailListEntity, each with a nickname and three
 * unread counts for notices, reminders and payment urges. A row whose current flag is 1 shows the
 * current-marker image and hides the arrow; any other value shows the arrow instead. The entity's
 * list is read on every call, and row views are recycled through a tag-stored holder.
 */
package com.star.taxbaby.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.CustomerDetailListEntity;

public class MessageRenLvAdapter extends BaseAdapter {

    private CustomerDetailListEntity entity;

    public MessageRenLvAdapter(CustomerDetailListEntity entity) {
        this.entity = entity;
    }

    @Override
    public int getCount() {
        // A null list counts as 0 rows, so no row is requested; getData() itself must not return
        // null.
        if (entity.getData().getCustomerDetailList()!=null)
        return entity.getData().getCustomerDetailList().size();
        return 0;
    }

    @Override
    public CustomerDetailListEntity.DataBean.CustomerDetailListBean getItem(int position) {
        return entity.getData().getCustomerDetailList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RenViewHolder holder;
        if (convertView == null) {
            holder = new RenViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_ren, null);
            holder.ivCurrent = convertView.findViewById(R.id.iv_current);
            holder.name = convertView.findViewById(R.id.item_message_ren_name);
            holder.oneNum = convertView.findViewById(R.id.item_message_ren_one);
            holder.twoNum = convertView.findViewById(R.id.item_message_ren_two);
            holder.threeNum = convertView.findViewById(R.id.item_message_ren_three);
            holder.ivArrow = convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (RenViewHolder) convertView.getTag();
        }

        // Both branches set both images, so a recycled row never keeps the previous row's
        // visibility.
        if (entity.getData().getCustomerDetailList().get(position).getCurrentFlag()==1){
            holder.ivCurrent.setVisibility(View.VISIBLE);
            holder.ivArrow.setVisibility(View.GONE);
        }else {
            holder.ivCurrent.setVisibility(View.GONE);
            holder.ivArrow.setVisibility(View.VISIBLE);
        }
        holder.name.setText(entity.getData().getCustomerDetailList().get(position).getCd().getNickname());
        // The empty-string prefix turns each count into text, so a count of 3 shows as "3".
        holder.oneNum.setText(""+entity.getData().getCustomerDetailList().get(position).getUnreadNoticeNum());
        holder.twoNum.setText(""+entity.getData().getCustomerDetailList().get(position).getUnreadRemindNum());
        holder.threeNum.setText(""+entity.getData().getCustomerDetailList().get(position).getUnreadUrgePayNum());
        return convertView;
    }

    private class RenViewHolder {
        TextView name;
        TextView oneNum;
        TextView twoNum;
        TextView threeNum;

        ImageView ivArrow,ivCurrent;
    }
}
