/*
 * Fills a ListView whose row count follows the given string list, but whose name, job and message
 * texts are built from fixed strings and the row position rather than from the list elements. Each
 * row also loads the same avatar URL through the ImageLoaderHelper. Row views are recycled via a
 * holder stored in the view tag.
 */
package com.star.taxbaby.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.util.ImageLoaderHelper;
import com.star.taxbaby.view.RoundImageView;

import java.util.List;

public class MessageLvAdapter extends BaseAdapter {

    private List<String> strings;
    private ImageLoaderHelper imageLoaderHelper;

    public MessageLvAdapter(List<String> strings) {
        this.strings = strings;
        // The loader is fetched once from ImageLoaderHelper.getImageLoaderHelper() and reused for
        // every row.
        imageLoaderHelper = ImageLoaderHelper.getImageLoaderHelper();
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public Object getItem(int position) {
        return strings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageLvViewHolder holder;
        // A new row is inflated and its four views cached in the tag; a recycled row reuses them
        // without lookups.
        if (convertView == null) {
            holder = new MessageLvViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_lv, null);
            holder.imageView = convertView.findViewById(R.id.item_message_lv_img);
            holder.name = convertView.findViewById(R.id.item_message_lv_name);
            holder.job = convertView.findViewById(R.id.item_message_lv_job);
            holder.message = convertView.findViewById(R.id.item_message_lv_message);
            convertView.setTag(holder);
        } else {
            holder = (MessageLvViewHolder) convertView.getTag();
        }
        // The position is appended to the fixed label, so row 2 shows the name text followed by 2,
        // and the job label works the same way.
        holder.name.setText("张学友" + position);
        holder.job.setText("纳税服务科科长" + position);
        holder.message.setText("暂未有消息");

        // The URL is the same for every row, so all rows request one image.
        imageLoaderHelper.loadImage("http://203.0.113.10/SBB/client/common/viewImage?path=/swryAvatar/2f2b06fb-2b7b-4388-afa8-26b7831b4330.jpg", holder.imageView);

        return convertView;
    }

    /**
     * Caches the avatar view and three text views of item_message_lv for reuse.
     */
    private class MessageLvViewHolder {
        RoundImageView imageView;
        TextView name;
        TextView job;
        TextView message;
    }
}
