/*
 * Shows the taxpayers from a notice entity as RecyclerView rows, each with a name, a number and a
 * checkbox. Every bind and every count reads entity.getData().getNoticeTaxpayerList() directly, so
 * that list must not be null, and any change to it needs the adapter to be notified. Tapping the
 * name or the number opens GSDataActivity with the row's getDjxh() value under the extra "xh".
 * Tapping the checkbox flips the visible tick and passes the row position to the registered
 * listener. The adapter never writes isSelect itself; onBindViewHolder reads that flag back
 * whenever the row is rebound.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.AgentNoticeListEntity;
import com.star.taxbaby.ui.activity.GSDataActivity;

public class ReleaseNoticeRvAdapter extends RecyclerView.Adapter<ReleaseNoticeRvAdapter.MainTitleViewHolder> {

    private Context context;
    private AgentNoticeListEntity entity;
    /**
     * Optional. While it is null, a checkbox tap only changes the tick on screen.
     */
    private OnItemClickListener onItemClickListener;
    private int index = 0;

    public ReleaseNoticeRvAdapter(AgentNoticeListEntity entity, Context context) {
        this.entity = entity;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MainTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching to RecyclerView.
        View item = LayoutInflater.from(context).inflate(R.layout.item_release_notice, parent, false);
        return new MainTitleViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final MainTitleViewHolder holder, final int position) {
        holder.name.setText(entity.getData().getNoticeTaxpayerList().get(position).getNsrmc());
        holder.number.setText(entity.getData().getNoticeTaxpayerList().get(position).getNsrsbh());
        // A recycled holder still shows its previous row's tick, so it is set from this row.
        holder.checkBox.setChecked(entity.getData().getNoticeTaxpayerList().get(position).isSelect());
    }

    @Override
    public int getItemCount() {
        return entity.getData().getNoticeTaxpayerList().size();
    }

    public class MainTitleViewHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private TextView number;
        private CheckBox checkBox;

        public MainTitleViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_release_notice_name);
            number = itemView.findViewById(R.id.item_release_notice_number);
            checkBox = itemView.findViewById(R.id.item_release_notice_radio);

            // The position is read when the click happens, not captured at bind time, so a holder
            // reused for another row still opens that row's record.
            number.setOnClickListener(view -> {
                Intent intent = new Intent(context, GSDataActivity.class);
                intent.putExtra("xh", entity.getData().getNoticeTaxpayerList().get(getAdapterPosition()).getDjxh());
                context.startActivity(intent);
            });
            name.setOnClickListener(view -> {
                Intent intent = new Intent(context, GSDataActivity.class);
                intent.putExtra("xh", entity.getData().getNoticeTaxpayerList().get(getAdapterPosition()).getDjxh());
                context.startActivity(intent);
            });
            checkBox.setOnClickListener(view -> {
                // The layout position is the row as currently drawn, which matches what the user
                // tapped.
                int adapterPosition = getLayoutPosition();
                // The tick is set opposite to the stored flag, and the position is reported in
                // both branches. For example, if row 2 has isSelect true, the tick clears and the
                // listener receives 2; any change to the flag comes from the listener.
                if (entity.getData().getNoticeTaxpayerList().get(adapterPosition).isSelect()){
                    checkBox.setChecked(false);
                    index = adapterPosition;
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(adapterPosition);
                } else {
                    checkBox.setChecked(true);
                    index = adapterPosition;
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(adapterPosition);
                }
            });
        }
    }

    /**
     * Receives the adapter position of a tapped checkbox.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
