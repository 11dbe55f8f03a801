/*
 * Shows the taxpayer list inside a BookFriendEntity as rows with real name, nickname and avatar,
 * and opens BookFriendDetailActivity for a tapped row. The entity is given once to the constructor
 * and every bind, count and click walks entity.getData().getFriendMap().getTaxpayerList() again.
 * So new data must go into that same entity, followed by a notify call on the adapter. Avatars
 * load through one ImageLoaderHelper obtained at construction.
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
import com.star.taxbaby.entity.BookFriendEntity;
import com.star.taxbaby.ui.activity.BookFriendDetailActivity;
import com.star.taxbaby.util.ImageLoaderHelper;
import com.star.taxbaby.view.RoundImageView;

public class BookMlFriendRvAdapter extends RecyclerView.Adapter<BookMlFriendRvAdapter.ViewHolder> {

    /**
     * Never replaced after construction; all reads go through it on each call, so the adapter
     * reflects whatever its taxpayer list holds at that moment.
     */
    private BookFriendEntity entity;
    private Context context;
    private ImageLoaderHelper imageLoaderHelper;

    public BookMlFriendRvAdapter(BookFriendEntity entity, Context context) {
        this.entity = entity;
        this.context = context;

        // Fetched once through the static accessor and reused for every row's image load.
        this.imageLoaderHelper = ImageLoaderHelper.getImageLoaderHelper();
    }

    @Override
    public BookMlFriendRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the layout_ attributes on the XML root are not applied and RecyclerView
        // gives the row default layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ming_lu_list, null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookMlFriendRvAdapter.ViewHolder holder, int position) {
        try {
            // getData() and getFriendMap() are reached without null checks here and in the other
            // methods; a null real name shows as "null".
            String s = entity.getData().getFriendMap().getTaxpayerList().get(position).getRealname() + "";
            holder.name.setText(s);
        } catch (Exception e) {
        }
        // The gs view shows the nickname, outside the try block.
        holder.gs.setText(entity.getData().getFriendMap().getTaxpayerList().get(position).getNickname());

        try {
            // A null or empty avatar shows the default icon in place of any picture a recycled
            // row still holds. Any other value is appended as the path parameter of the
            // viewImage URL.
            if (entity.getData().getFriendMap().getTaxpayerList().get(position).getAvatar() == null || entity.getData().getFriendMap().getTaxpayerList().get(position).getAvatar().equals("")) {
                //设置默认图片
                holder.imageView.setImageResource(R.mipmap.icon_ming_lu_item);
            } else {
                //设置图片
                imageLoaderHelper.loadImage("https://www.service.example/SBB/client/common/viewImage?path=" + entity.getData().getFriendMap().getTaxpayerList().get(position).getAvatar(), holder.imageView);
            }

        } catch (Exception e) {
        }

    }

    @Override
    public int getItemCount() {
        // A null taxpayer list gives zero rows; an empty one also gives zero through size().
        if (entity.getData().getFriendMap().getTaxpayerList() != null) {
            return entity.getData().getFriendMap().getTaxpayerList().size();
        }

        return 0;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView name;
        TextView gs;
        RoundImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.item_ming_lu_list_name);
            gs = itemView.findViewById(R.id.item_ming_lu_list_gs);
            imageView = itemView.findViewById(R.id.item_ming_lu_list_img);
            // The whole row is the tap target, unlike the BDHS adapters where only the text views
            // react.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, BookFriendDetailActivity.class);
                    // The row is read at tap time through getAdapterPosition. "head" gets the raw
                    // avatar value, not the viewImage address built for display, with "name", "gs"
                    // and "imUserName" taken from the same row.
                    intent.putExtra("head",entity.getData().getFriendMap().getTaxpayerList().get(getAdapterPosition()).getAvatar());
                    intent.putExtra("name",entity.getData().getFriendMap().getTaxpayerList().get(getAdapterPosition()).getRealname());
                    intent.putExtra("gs",entity.getData().getFriendMap().getTaxpayerList().get(getAdapterPosition()).getNickname());
                    intent.putExtra("imUserName",entity.getData().getFriendMap().getTaxpayerList().get(getAdapterPosition()).getFriendImUsername());
                    context.startActivity(intent);

                }
            });


        }
    }

}
