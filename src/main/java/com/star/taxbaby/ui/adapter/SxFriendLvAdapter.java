/*
 * Feeds a ListView with message rows: the count and items come from the supplied string list,
 * while getView inflates the row layout only for new views, caches the four child views in a
 * holder stored as the view's tag, and refills them on every call. Recycled views skip inflation
 * and lookups, so only the texts and the image are rebound.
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

public class SxFriendLvAdapter extends BaseAdapter {
    // 临时数据

    private List<String> strings ;
    /**
     * Shared helper fetched once in the constructor and used by getView for each row's image.
     */
    private ImageLoaderHelper imageLoaderHelper;

    // 构造
    public SxFriendLvAdapter(List<String> strings) {
        // The list is kept by reference, so getCount and getItem see later changes to it, but the
        // ListView redraws only after notifyDataSetChanged.
        this.strings = strings;
        imageLoaderHelper = ImageLoaderHelper.getImageLoaderHelper();
    }

    // 重写父类方法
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
        // The position doubles as the id, so an id stays tied to a row only while the list is not
        // reordered.
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageLvViewHolder viewHolder = null;
        View vg;

        // 如果没有view的话
        if (convertView == null) {

            /**
             * 1    创建ViewHolder
             * 2    获取布局id
             * 3    获取每一个控件，吧控件对象放入ViewHolder
             * 4    给view设置tag  ==》 viewholder
             * 5    把view返回到ListView上
             */

            // 1    创建ViewHolder
            viewHolder = new MessageLvViewHolder();

            // 2    获取布局id
            vg = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_lv, null);
            // 3    获取每一个控件，吧控件对象放入ViewHolder
            viewHolder.imageView = vg.findViewById(R.id.item_message_lv_img);
            viewHolder.name = vg.findViewById(R.id.item_message_lv_name);
            viewHolder.job = vg.findViewById(R.id.item_message_lv_job);
            viewHolder.message = vg.findViewById(R.id.item_message_lv_message);
            // 4    给view设置tag  ==》 viewholder
            vg.setTag(viewHolder);
        } else {

            /**
             * 1    打开缓存convertView的tag
             * 2    给每一个控件复制,view复用，不用从新new
             * 3    返回view
             */
            // 1    打开缓存convertView的tag
            viewHolder = (MessageLvViewHolder) convertView.getTag();
            vg = convertView ;
        }
        // 2    给每一个控件复制,view复用，不用从新new
        viewHolder.name.setText("张学友" + position);
        viewHolder.job.setText("纳税服务科科长" + position);
        viewHolder.message.setText("暂未有消息");

        imageLoaderHelper.loadImage("http://www.qqzhi.com/uploadpic/2015-02-02/211841154.jpg", viewHolder.imageView);


        return vg;
    }

    // 自定义内部控件类
    private class MessageLvViewHolder{
        RoundImageView imageView;
        TextView name;
        TextView job;
        TextView message;
    }
}
