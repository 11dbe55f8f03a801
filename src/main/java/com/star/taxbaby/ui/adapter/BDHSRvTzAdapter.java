/*
 * Shows NoticeStatisticsTaxpayerListBean entries with a name and a number in the same item_bdhs
 * layout as BDHSRvAdapter, and opens GSDataActivity for a tapped row. setData replaces or extends
 * the adapter's one list, which binding, counting and the click listeners all read. Unlike
 * BDHSRvAdapter, binding never writes to the item_bdhs_id view, so it keeps what the layout gives
 * it.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.DBHSTzEntity;
import com.star.taxbaby.ui.activity.GSDataActivity;

import java.util.ArrayList;
import java.util.List;

public class BDHSRvTzAdapter extends RecyclerView.Adapter<BDHSRvTzAdapter.ViewHolder> {

    /**
     * Assigned once in the constructor and afterwards only changed in place by setData.
     */
    private List<DBHSTzEntity.DataBean.NoticeStatisticsTaxpayerListBean> list;

    private Context context;

    /**
     * When isLoadMore is false the list is replaced; when it is true, items are appended. A null
     * items is ignored. The caller must notify the adapter afterwards.
     */
    public void setData(List<DBHSTzEntity.DataBean.NoticeStatisticsTaxpayerListBean> items, boolean isLoadMore) {
        if (items == null) {
            return;
        }
        if (!isLoadMore) {
            this.list.clear();
        }
        this.list.addAll(items);
    }

    public BDHSRvTzAdapter(Context context) {

        this.context = context;

        // The list has to exist before setData or getItemCount runs, since setData calls clear and
        // addAll on it without a null check.
        list = new ArrayList<>();
    }

    @Override
    public BDHSRvTzAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Attached to the parent for layout params only; RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bdhs, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BDHSRvTzAdapter.ViewHolder holder, int position) {

        try {
            // A null name shows as the text "null" because of the appended "".
            String s = list.get(position).getNsrmc() + "";
            holder.name.setText(s);
        } catch (Exception e) {
        }

        // The number is taken from getNsrsbh() as it is.
        holder.number.setText(list.get(position).getNsrsbh());

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView name;
        TextView number;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.item_bdhs_name);
            number = itemView.findViewById(R.id.item_bdhs_number);

            // Both text views start GSDataActivity with extra "xh" from getDjxh() of the row found
            // by getAdapterPosition at tap time.
            name.setOnClickListener(v -> {
                Intent intent = new Intent(context, GSDataActivity.class);
                intent.putExtra("xh",list.get(getAdapterPosition()).getDjxh());
                context.startActivity(intent);
            });
            number.setOnClickListener(v -> {
                Intent intent = new Intent(context, GSDataActivity.class);
                intent.putExtra("xh",list.get(getAdapterPosition()).getDjxh());
                context.startActivity(intent);
            });

        }
    }
}
