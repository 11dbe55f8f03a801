/*
 * Shows the registered-taxpayer list held by one RegistTaxpayerListEntity in a RecyclerView, one
 * row per list element. The adapter keeps the entity reference and reads its list on every count
 * and bind call, so each row's nickname, bracketed cellphone, labelled identification number and
 * insert time come from whatever the list holds at that moment.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.RegistTaxpayerListEntity;

public class DataStatistcalRvAdapter extends RecyclerView.Adapter<DataStatistcalRvAdapter.MainTitleViewHolder>{
    private RegistTaxpayerListEntity entity;
    private Context context;

    public DataStatistcalRvAdapter(RegistTaxpayerListEntity entity, Context context) {
        this.entity = entity;
        this.context = context;
    }

    @Override
    public MainTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_data_statistcal, parent, false);
        return new MainTitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MainTitleViewHolder holder, int position) {
        // position indexes straight into getRegistTaxpayerList(), so the list must not shrink
        // between getItemCount and binding; a null data object or list throws here.
        holder.name.setText(entity.getData().getRegistTaxpayerList().get(position).getNickname());
        // The cellphone is wrapped in parentheses, so a value of 123 is shown as (123).
        holder.number.setText("("+entity.getData().getRegistTaxpayerList().get(position).getCellphone()+")");
        holder.sbh.setText("识别号："+entity.getData().getRegistTaxpayerList().get(position).getNsrsbh());
        holder.time.setText(entity.getData().getRegistTaxpayerList().get(position).getInsertTime());
    }

    @Override
    public int getItemCount() {
        // No null check here: the entity, its data and its list must all be non-null before the
        // adapter is attached.
        return entity.getData().getRegistTaxpayerList().size();
    }

    /**
     * Looks up the four TextViews of item_data_statistcal once per inflated row, so binding does
     * no view lookups.
     */
    public class MainTitleViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView number;
        private TextView sbh;
        private TextView time;

        public MainTitleViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_data_statistcal_name);
            number = itemView.findViewById(R.id.item_data_statistcal_number);
            sbh = itemView.findViewById(R.id.item_data_statistcal_sbh);
            time = itemView.findViewById(R.id.item_data_statistcal_time);
        }
    }
}
