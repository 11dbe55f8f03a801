/*
 * Lists tax notices, each with a title, a formatted insert time and an unread marker. getCount
 * checks the entity, its data and the notice list for null and reports zero rows if any of them is
 * missing. getItem and getView read the list without checks, so they run only when it exists. Each
 * row is inflated once and its views are cached in a NoticeLvViewHolder tag.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.TaxNoticeEntity;
import com.star.taxbaby.util.DataUtils;

public class NoticeLvAdapter extends BaseAdapter {

    private TaxNoticeEntity entity;

    public NoticeLvAdapter(TaxNoticeEntity entity) {
        this.entity = entity;
    }

    @Override
    public int getCount() {
        if (entity != null) {
            if (entity.getData() != null) {
                if (entity.getData().getNoticeList() != null) {
                    return entity.getData().getNoticeList().size();
                }
            }
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        // This is reached only when getCount found a non-null list, because the ListView asks only
        // for positions below the count.
        return entity.getData().getNoticeList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeLvViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new NoticeLvViewHolder();
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_notice_lv, null);
            viewHolder.name = convertView.findViewById(R.id.item_notice_name);
            viewHolder.time = convertView.findViewById(R.id.item_notice_time);
            viewHolder.imageView = convertView.findViewById(R.id.item_notice_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NoticeLvViewHolder) convertView.getTag();
        }
        // A readFlag of 1 hides the marker with INVISIBLE, which keeps its space in the layout.
        // Any other value shows it. Both branches set visibility, so a recycled row never keeps
        // the marker state of its previous notice.
        if (entity.getData().getNoticeList().get(position).getReadFlag() == 1) {
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }
        viewHolder.name.setText(entity.getData().getNoticeList().get(position).getTitle());
        // The insert time's millisecond value is formatted by DataUtils.getDateToString. A null
        // insert time throws here.
        String dateToString = DataUtils.getDateToString(entity.getData().getNoticeList().get(position).getInsertTime().getTime());
        viewHolder.time.setText(dateToString);
        return convertView;
    }

    private class NoticeLvViewHolder {
        TextView name;
        ImageView imageView;
        TextView time;
    }
}
