/*
 * Shows BindTaxpayerListBean entries as rows with a name, a number and a 1-based index, and opens
 * GSDataActivity for a tapped row. Data enters only through setData, which changes the one list
 * that binding, counting and both click listeners read. Each click listener is set once per
 * ViewHolder and looks the row up by getAdapterPosition at tap time, so a recycled holder opens
 * whatever row it currently shows.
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
import com.star.taxbaby.entity.BDHSEntity;
import com.star.taxbaby.ui.activity.GSDataActivity;

import java.util.ArrayList;
import java.util.List;

public class BDHSRvAdapter extends RecyclerView.Adapter<BDHSRvAdapter.ViewHolder> {

    /**
     * Created at declaration and never reassigned; setData only clears it or adds to it, so the
     * inner ViewHolder's listeners always see the current contents.
     */
    private List<BDHSEntity.DataBean.BindTaxpayerListBean> bindTaxpayerList = new ArrayList<>();
    /**
     * The constructor's context, used to build and start the Intent in the click listeners rather
     * than the parent view's context.
     */
    private Context context;

    /**
     * When isLoadMore is false the list is replaced; when it is true, items are appended. A null
     * items leaves the list unchanged. Nothing is notified here, so the caller must refresh the
     * RecyclerView.
     */
    public void setData(List<BDHSEntity.DataBean.BindTaxpayerListBean> items, boolean isLoadMore) {
        if (items == null) {
            return;
        }
        if (!isLoadMore) {
            this.bindTaxpayerList.clear();
        }
        this.bindTaxpayerList.addAll(items);
    }

    public BDHSRvAdapter(Context context) {

        this.context = context;


    }

    @Override
    public BDHSRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's XML layout_ attributes apply
        // while RecyclerView still adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bdhs, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BDHSRvAdapter.ViewHolder holder, int position) {

        // Appending "" turns a null name into the text "null".
        try {
            String s = bindTaxpayerList.get(position).getNsrmc() + "";
            holder.name.setText(s);
        } catch (Exception e) {
        }

        holder.number.setText(bindTaxpayerList.get(position).getNsrsbh());
        // Positions start at 0, so position 0 shows "1" and position 9 shows "10"; String.valueOf
        // is needed because setText(int) would read the number as a resource id.
        holder.tvId.setText(String.valueOf(position + 1));

    }

    @Override
    public int getItemCount() {
        return bindTaxpayerList == null ? 0 : bindTaxpayerList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView name;
        TextView number;
        TextView tvId;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.item_bdhs_name);
            number = itemView.findViewById(R.id.item_bdhs_number);
            tvId = itemView.findViewById(R.id.item_bdhs_id);

            // The name and number views open the same screen with extra "xh" set to the row's
            // getDjxh(); other parts of the row have no listener here.
            name.setOnClickListener(v -> {
                Intent intent = new Intent(context, GSDataActivity.class);
                intent.putExtra("xh",bindTaxpayerList.get(getAdapterPosition()).getDjxh());
                context.startActivity(intent);
            });
            number.setOnClickListener(v -> {
                Intent intent = new Intent(context, GSDataActivity.class);
                intent.putExtra("xh",bindTaxpayerList.get(getAdapterPosition()).getDjxh());
                context.startActivity(intent);
            });

        }
    }
}
