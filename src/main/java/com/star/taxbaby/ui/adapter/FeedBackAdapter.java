/*
 * Lists notice statistics rows, each with a 1-based position, title, total, read and unread counts
 * and the notice id. Data arrives through setData, which replaces or appends to the adapter's own
 * list, and the caller must notify the adapter afterwards. Tapping the title opens
 * NoticeDetailActivity for that notice; tapping the read or unread count opens BDHSActivity with
 * the same id, the token given at construction, and a bindFlag of "1" or "0" respectively.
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
import com.star.taxbaby.ui.activity.BDHSActivity;
import com.star.taxbaby.ui.activity.FeedBackEntity;
import com.star.taxbaby.ui.activity.NoticeDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class FeedBackAdapter extends RecyclerView.Adapter<FeedBackAdapter.ViewHolder> {

    /**
     * Rows owned by the adapter; setData copies elements in with addAll, so clearing or reusing
     * the caller's list later does not change what is shown.
     */
    private List<FeedBackEntity.DataBean.NoticeStatisticsListBean> noticeStatisticsList = new ArrayList<>();
    private Context context;
    private String token;
    public FeedBackAdapter(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    /**
     * A null list is ignored and the current rows stay. isLoadMore false replaces the rows and
     * true appends, so 10 rows plus a page of 10 gives 20. No notify call is made here.
     */
    public void setData(List<FeedBackEntity.DataBean.NoticeStatisticsListBean> noticeStatisticsList,boolean isLoadMore) {
        if (noticeStatisticsList == null) return;
        if (!isLoadMore) this.noticeStatisticsList.clear();
        this.noticeStatisticsList.addAll(noticeStatisticsList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_back, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final FeedBackEntity.DataBean.NoticeStatisticsListBean noticeStatistics = noticeStatisticsList.get(position);
        // Display index is position + 1, so the first row shows 1.
        viewHolder.positionTv.setText(""+(position+1));
        viewHolder.name.setText(noticeStatistics.getTitle());
        viewHolder.all.setText(""+noticeStatistics.getAllNum());
        viewHolder.yd.setText(""+noticeStatistics.getAlreadyRead());
        viewHolder.wd.setText(""+noticeStatistics.getUnRead());
        viewHolder.tvId.setText(String.valueOf(noticeStatistics.getId()));
        // Listeners are set again on every bind, each capturing the final noticeStatistics, so a
        // recycled holder opens the notice it was bound to last.
        viewHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NoticeDetailActivity.class);
                // The id goes out twice: as its own typed extra under "id" and as a string under
                // "noticeTaxId".
                intent.putExtra("id",noticeStatistics.getId());
                intent.putExtra("tittleName",noticeStatistics.getTitle());
                intent.putExtra("token",token);
                intent.putExtra("noticeTaxId",""+noticeStatistics.getId());
                context.startActivity(intent);
            }
        });
        // The read and unread handlers differ only in the name label and bindFlag; both send type
        // "2".
        viewHolder.yd.setOnClickListener(v -> {
            Intent intent = new Intent(context, BDHSActivity.class);
            intent.putExtra("name","已读");
            intent.putExtra("bindFlag","1");
            intent.putExtra("token",token);
            intent.putExtra("type","2");
            intent.putExtra("id",noticeStatistics.getId());
            context.startActivity(intent);
        });
        viewHolder.wd.setOnClickListener(v -> {
            Intent intent = new Intent(context, BDHSActivity.class);
            intent.putExtra("name","未读");
            intent.putExtra("bindFlag","0");
            intent.putExtra("token",token);
            intent.putExtra("type","2");
            intent.putExtra("id",noticeStatistics.getId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        if (noticeStatisticsList!=null) {
            return noticeStatisticsList.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the six TextViews of item_feed_back, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView positionTv;
        TextView name;
        TextView all;
        TextView yd;
        TextView wd;
        TextView tvId;
        public ViewHolder(View itemView) {
            super(itemView);
            positionTv = itemView.findViewById(R.id.item_feed_back_position);
            name = itemView.findViewById(R.id.item_feed_back_name);
            tvId = itemView.findViewById(R.id.item_id);
            all = itemView.findViewById(R.id.item_feed_back_all);
            yd = itemView.findViewById(R.id.item_feed_back_yd);
            wd = itemView.findViewById(R.id.item_feed_back_wd);
        }
    }

}
