/*
 * Shows Baidu map POI results in a RecyclerView as rows with a name and an address, and marks one
 * row with a check image. A tap reports the row's layout position to the OnItemClickListener and
 * then moves the selection through refreshItem, which redraws the previous and new rows.
 * showCheckMark runs in every bind and compares the holder's position with selectedPos. A long
 * press only reports to the listener.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.search.core.PoiInfo;
import com.star.taxbaby.R;

import java.util.List;

public class NearByAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<PoiInfo> poiInfoList;
    private OnItemClickListener clickListener;
    /**
     * The value -1 means no row is selected. Only refreshItem changes it.
     */
    private int selectedPos = -1;
    private int oldPos = -1;//上次点击的position
    public NearByAdapter(Context context, List<PoiInfo> poiInfoList, OnItemClickListener clickListener) {
        this.context = context;
        this.poiInfoList = poiInfoList;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row uses the single TextMsgViewHolder created below.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent to get layout params but not attached, because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_address_item, parent, false);
        return new TextMsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        TextMsgViewHolder textMsgViewHolder = (TextMsgViewHolder) viewHolder;
        textMsgViewHolder.mTvText.setText(poiInfoList.get(position).name);
        textMsgViewHolder.mTvSubText.setText(poiInfoList.get(position).address);

        showCheckMark(textMsgViewHolder);
        // Listeners are set again on every bind and replace those left by the row's previous item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int layoutPosition = viewHolder.getLayoutPosition();
                clickListener.onItemClick(viewHolder.itemView,layoutPosition);
                // refreshItem receives the position captured when this row was bound.
                refreshItem(position);

            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int layoutPosition = viewHolder.getLayoutPosition();
                clickListener.onItemLongClick(viewHolder.itemView,layoutPosition);
                // Returning false leaves the long press unconsumed, so the view may still deliver
                // a click when the finger lifts.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        // poiInfoList must be non-null.
        return poiInfoList.size();
    }

    void showCheckMark(TextMsgViewHolder viewHolder) {
        if (selectedPos == viewHolder.getPosition()) {
            viewHolder.mIvSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIvSelected.setVisibility(View.GONE);

        }
    }
    /**
     * Example: with row 2 selected, tapping row 5 sets oldPos to 2 and selectedPos to 5, then
     * rebinds both rows so one check hides and the other shows. On the first tap oldPos stays -1
     * and only the new row is redrawn.
     */
    public void refreshItem(int position) {
        if(selectedPos!=-1) oldPos = selectedPos;
        selectedPos = position;
        //更新状态选择的Item
        if (oldPos != -1)
            notifyItemChanged(oldPos);
        notifyItemChanged(selectedPos);
    }
    /**
     * The generated NearByAdapter$TextMsgViewHolder_ViewBinding fills its three views through
     * ButterKnife.bind.
     */
    class TextMsgViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nim_message_item_text_body)
        public TextView mTvText;
        @BindView(R.id.nim_message_item_sub_text_body)
        public TextView mTvSubText;
        @BindView(R.id.iv_selected)
        public ImageView mIvSelected;

        public TextMsgViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
