/*
 * Lists the agents in an AgentByOrgEntity. Each row shows the getSwryxm name, a badge made of its
 * last two characters and the getPost value, using the item_public_second_lv layout. Every method
 * reads entity.getData().getTaxAgentList() on each call rather than keeping its own copy, so the
 * entity, its data and the list must be non-null.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.AgentByOrgEntity;

public class PublicSecondAdapter extends BaseAdapter {

    private AgentByOrgEntity entity;

    public PublicSecondAdapter(AgentByOrgEntity entity) {
        this.entity = entity;
    }

    @Override
    public int getCount() {
        return entity.getData().getTaxAgentList().size();
    }

    @Override
    public Object getItem(int position) {
        return entity.getData().getTaxAgentList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated once per new view, and its three TextViews are cached in the holder
        // stored as the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_public_second_lv, null);

            viewHolder.name = convertView.findViewById(R.id.item_public_secone_name);
            viewHolder.tittleName = convertView.findViewById(R.id.item_public_secone_tittle_name);
            viewHolder.job = convertView.findViewById(R.id.item_public_secone_job);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(entity.getData().getTaxAgentList().get(position).getSwryxm());
        // The badge is the last two characters of the name: for "abcd", length 4 gives
        // substring(2, 4) = "cd". This requires a name of at least two characters.
        viewHolder.tittleName.setText(entity.getData().getTaxAgentList().get(position).getSwryxm().substring(entity.getData().getTaxAgentList().get(position).getSwryxm().length() - 2, entity.getData().getTaxAgentList().get(position).getSwryxm().length()));
        // The view named job shows the agent's getPost value.
        viewHolder.job.setText(entity.getData().getTaxAgentList().get(position).getPost());

        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView tittleName;
        TextView job;
    }

}
