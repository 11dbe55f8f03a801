/*
 * Supplies the cells of an emoji grid from a list of MsgEmojiModle items, reusing cell views
 * through a ViewHolder kept in each view's tag. Each cell is drawn as the delete button, a blank
 * filler, or an emoji image tagged with its item.
 */
package com.star.taxbaby.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.star.taxbaby.R;

import java.util.List;

public class FaceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MsgEmojiModle> data;

    public FaceAdapter(Context context, List<MsgEmojiModle> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        // The count is captured once here, so items later added to or removed from data do not
        // change getCount.
        this.size = data.size();
    }

    class ViewHolder {
        public ImageView iv_face;
    }

    private int size = 0;

    @Override
    public int getCount() {
        return this.size;
    }

    @Override
    public Object getItem(int position) {

        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgEmojiModle bean = data.get(position);
        ViewHolder holder;

        // A new cell inflates face_item and caches its ImageView in the tag; a recycled cell reads
        // the holder back instead of looking the view up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.face_item, null);
            holder = new ViewHolder();
            holder.iv_face = convertView.findViewById(R.id
                    .face_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The delete item is recognised by its drawable id; it keeps its icon but loses the
        // background.
        if (bean.getId() == R.drawable.face_delete_select) {// 删除按钮

            convertView.setBackgroundDrawable(null);
            holder.iv_face.setImageResource(bean.getId());
        } else if (TextUtils.isEmpty(bean.getCharacter())) {
            convertView.setBackgroundDrawable(null);
            holder.iv_face.setImageDrawable(null);
        } else {
            // The item is stored on the ImageView tag so code holding the view can recover which
            // emoji it shows.
            holder.iv_face.setTag(bean);
            holder.iv_face.setImageResource(bean.getId());
        }
        return convertView;
    }
}
