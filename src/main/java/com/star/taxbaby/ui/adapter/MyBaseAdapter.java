/*
 * Lists contacts with their name, their phone number and a short badge taken from the name, using
 * the item_contact_mobile layout. getView fills each row from the data list, and
 * getIndexFromString searches the same list for a position by name. A null list is shown as an
 * empty list.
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

public class MyBaseAdapter extends BaseAdapter {

    private List<ContactEntity> data;

    private Context context;

    public MyBaseAdapter(List<ContactEntity> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView never asks getItem or getView for a
        // row.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        BeanHolder holder = null;
        if (view == null) {
            holder = new BeanHolder();
            Context context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_contact_mobile, null);

            holder.name = view.findViewById(R.id.item_public_secone_name);
            holder.tittleName = view.findViewById(R.id.item_public_secone_tittle_name);
            holder.job = view.findViewById(R.id.item_public_secone_job);

            view.setTag(holder);
        } else {
            holder = (BeanHolder) view.getTag();
        }

        ContactEntity data = this.data.get(i);
        holder.name.setText(data.getContact_name());
        // The view named job holds the phone number in this layout.
        holder.job.setText(data.getContact_phone());

        // The badge shows the last two characters of the name: for "abcde", length 5 gives
        // substring(3, 5) = "de". Names of two characters or fewer are shown whole.
        if (data.getContact_name().length() <= 2) {
            holder.tittleName.setText(data.getContact_name());
        } else {
            holder.tittleName.setText(data.getContact_name().substring(data.getContact_name().length() - 2, data.getContact_name().length()));
        }

        return view;

    }
    /**
     * Linear search for the first contact whose name equals the argument exactly and
     * case-sensitively. Returns that index, or -1 when none matches.
     */
    public int getIndexFromString(String name) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getContact_name().equals(name)) {
                return i;
            }
        }
        return -1;
    }
    public class BeanHolder {
        TextView name;
        TextView tittleName;
        TextView job;
    }


}
