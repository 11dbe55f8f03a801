/*
 * Lists pending friend requests from a NewFriendEntity, showing each requester's name,
 * organisation and avatar, and lets the user accept or refuse each one. Tapping a row's accept
 * view opens a yes/no prompt. Either answer calls handleFriend with that request's id, which
 * queues a request built with withIdentity to the agree or refuse endpoint. On a successful result
 * a toast shows the server message and the host's friendList reloads the data. The context passed
 * in must therefore be a NewFriendActivity.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.star.taxbaby.R;
import com.star.taxbaby.components.prompt.Prompt;
import com.star.taxbaby.entity.NewFriendEntity;
import com.star.taxbaby.ui.activity.NewFriendActivity;
import com.star.taxbaby.util.ImageLoaderHelper;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;
import com.star.taxbaby.view.RoundImageView;

public class NewFriendRvAdapter extends RecyclerView.Adapter<NewFriendRvAdapter.ViewHolder> {

    private NewFriendEntity entity;
    private Context context;
    /**
     * The shared loader is fetched once in the constructor and used for every avatar.
     */
    private ImageLoaderHelper imageLoaderHelper;


    public NewFriendRvAdapter(NewFriendEntity entity, Context context) {
        this.entity = entity;
        this.context = context;
        imageLoaderHelper = ImageLoaderHelper.getImageLoaderHelper();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_friend, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            // A null real name shows as an empty name. Any exception here is swallowed, and a
            // recycled row then keeps its previous name.
            String name = entity.getData().getFriendApplyList().get(position).getRealname();
            holder.name.setText(name);
        } catch (Exception e) {

        }

        // The organisation name is read outside the try block above, so a failure here is not
        // caught.
        holder.gs.setText(entity.getData().getFriendApplyList().get(position).getOrgName());
        // The avatar is requested by appending the entity's avatar path to the image endpoint's
        // path parameter.
        imageLoaderHelper.loadImage("https://www.service.example/SBB/client/common/viewImage?path=" + entity.getData().getFriendApplyList().get(position).getAvatar(), holder.imageView);

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the request list, so getData() and the list must be
        // non-null.
        return entity.getData().getFriendApplyList().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, gs, sure;
        RoundImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.item_new_friend_name);
            gs = itemView.findViewById(R.id.item_new_friend_gs);
            sure = itemView.findViewById(R.id.item_new_friend_js_tv);
            imageView = itemView.findViewById(R.id.item_new_friend_img);

            // The listener is created once per holder. getPosition() is read only when the user
            // answers, so it selects whichever request the holder shows at that moment.
            sure.setOnClickListener(v -> {

                Prompt.with(context)
                        .message("是否接受好友申请?")
                        .yes(promptPop -> {
                            // The numeric id becomes a String through concatenation with "".
                            handleFriend(true, entity.getData().getFriendApplyList().get(getPosition()).getId() + "");
                        }, R.mipmap.img_ty)
                        .no(promptPop -> {
                            handleFriend(false, entity.getData().getFriendApplyList().get(getPosition()).getId() + "");
                        }, R.mipmap.img_jj)
                        .show();
            });

        }
    }

    /**
     * isSure selects both the request code (8 or 48) and the endpoint, and the id is sent as the
     * parameter "id". runOnUI delivers the success callback on the main thread, which the Toast
     * and the activity call need.
     */
    private void handleFriend(boolean isSure, String id) {

        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(isSure ? 8 : 48)
                .url(isSure ? "https://www.service.example/SBB/client/imApp/agreeFriend"
                        : "https://www.service.example/SBB/client/imApp/refuseFriend")
                .withParam("id", id)
                .withIdentity()
                .build())
                .runOnUI()
                .success(response -> {
                    Log.i("======", response.get());
                    RequestResultParser parser = RequestResultParser.parse(response.get());
                    // Only a successful result shows the message and reloads the list. Any other
                    // result produces no feedback.
                    if (parser.result()) {
                        Toast.makeText(context, parser.message(), Toast.LENGTH_SHORT).show();
                        ((NewFriendActivity) context).friendList();
                    }
                });

    }
}
