/*
 * Lists the taxpayers from an urge-pay entity as RecyclerView rows showing only a name and a
 * number. It reuses the notice row layout but hides that layout's checkbox container in every
 * holder. Every bind and every count reads entity.getData().getUrgePayTaxpayerList(), so that list
 * must be non-null, and changes to it need an adapter notification. Tapping the name or the number
 * opens GSDataActivity with the row's getDjxh() value under the extra "xh". The checkbox handler
 * mirrors the notice adapter: it flips the tick and reports the position to an optional listener.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.entity.AgentNoticeCbEntity;
import com.star.taxbaby.ui.activity.GSDataActivity;

public class ReleaseNoticeRvCbAdapter extends RecyclerView.Adapter<ReleaseNoticeRvCbAdapter.MainTitleViewHolder> {
    private Context context;
    private AgentNoticeCbEntity entity;
    /**
     * May stay null; every call to it is guarded by a null check.
     */
    private OnItemClickListener onItemClickListener;
    private int index = 0;

    public ReleaseNoticeRvCbAdapter(AgentNoticeCbEntity entity, Context context) {
        this.entity = entity;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MainTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is the same layout the notice adapter inflates, so the same view ids are found
        // below.
        View item = LayoutInflater.from(context).inflate(R.layout.item_release_notice, parent, false);
        return new MainTitleViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final MainTitleViewHolder holder, final int position) {
        // Only the two text fields are bound, because the checkbox is never visible in these rows.
        holder.name.setText(entity.getData().getUrgePayTaxpayerList().get(position).getNsrmc());
        holder.number.setText(entity.getData().getUrgePayTaxpayerList().get(position).getNsrsbh());
    }

    @Override
    public int getItemCount() {
        return entity.getData().getUrgePayTaxpayerList().size();
    }

    public class MainTitleViewHolder extends RecyclerView.ViewHolder{
        private TextView name;
        private TextView number;
        private CheckBox checkBox;
        /**
         * This is the container around the checkbox in the shared layout.
         */
        private RelativeLayout checkBoxArea;

        public MainTitleViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_release_notice_name);
            number = itemView.findViewById(R.id.item_release_notice_number);
            checkBox = itemView.findViewById(R.id.item_release_notice_radio);
            checkBoxArea = itemView.findViewById(R.id.item_release_checkbox);

            // The checkbox container is hidden, so these rows show only the name and the number.
            // The checkBox listener below is still attached, but its parent is GONE.
            checkBoxArea.setVisibility(View.GONE);
            // The position is taken at click time, so recycled holders open the record of the row
            // they currently show.
            number.setOnClickListener(view -> {
                Intent intent = new Intent(context, GSDataActivity.class);
                intent.putExtra("xh", entity.getData().getUrgePayTaxpayerList().get(getAdapterPosition()).getDjxh());
                context.startActivity(intent);
            });
            name.setOnClickListener(view -> {
                Intent intent = new Intent(context, GSDataActivity.class);
                intent.putExtra("xh", entity.getData().getUrgePayTaxpayerList().get(getAdapterPosition()).getDjxh());
                context.startActivity(intent);
            });
            // The handler sets the tick opposite to the row's isSelect flag and reports the layout
            // position. For example, a row at position 0 with the flag false becomes ticked, and
            // the listener receives 0.
            checkBox.setOnClickListener(view -> {
                int adapterPosition = getLayoutPosition();
                if (entity.getData().getUrgePayTaxpayerList().get(adapterPosition).isSelect()){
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
     * Called with the position whose checkbox was tapped.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
