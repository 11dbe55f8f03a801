// Stand-in for the sticky-headers library's BaseAdapter (com.jiang.android.lib, not served here):
// a RecyclerView adapter holding a list of items.
package com.jiang.android.lib.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<T> items = new ArrayList<>();

    /** Replaces the items with the given ones. */
    public void addAll(Collection<? extends T> collection) {
        List<T> copy = new ArrayList<>(collection);
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(T item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
