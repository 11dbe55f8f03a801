/*
 * Lists friends in sticky sections keyed by the first character of getCapital(), lets an index
 * jump to a letter, and deletes a friend through a button on a swipe row after a confirm dialog.
 * Two views of the data are kept: mLists, which drives counting, binding, taps and section lookup,
 * and the base class, which gets the same items through addAll and serves the header methods
 * through getItem. Deleting a friend takes it out of both, so positions used by headers and rows
 * keep pointing at the same item. Avatars load through one ImageLoaderHelper.
 */
package com.star.taxbaby.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiang.android.lib.adapter.BaseAdapter;
import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersAdapter;
import com.star.taxbaby.R;
import com.star.taxbaby.entity.BookFriendEntity;
import com.star.taxbaby.ui.activity.BookFriendDetailActivity;
import com.star.taxbaby.ui.fragment.MainBookFragment;
import com.star.taxbaby.ui.widget.IndexAdapter;
import com.star.taxbaby.ui.widget.SwipeItemLayout;
import com.star.taxbaby.util.ImageLoaderHelper;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.view.RoundImageView;

import java.util.List;

public class ContactAdapter extends BaseAdapter<BookFriendEntity.DataBean.FriendMapBean.TaxUser, ContactAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, IndexAdapter {

    /**
     * Supplies the activity for the dialog and intents, starts the detail screen and shows the
     * delete toast.
     */
    private MainBookFragment fragment;

    /**
     * The caller's list itself, not a copy, so removing a friend here also removes it from the
     * list the fragment passed in.
     */
    private List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> mLists;

    private ImageLoaderHelper imageLoaderHelper;


    public ContactAdapter(MainBookFragment fragment, List<BookFriendEntity.DataBean.FriendMapBean.TaxUser> lists) {
        mLists = lists;
        this.fragment = fragment;
        this.imageLoaderHelper = ImageLoaderHelper.getImageLoaderHelper();

        // Gives the same items to the base class, whose getItem the header callbacks use.
        addAll(mLists);
    }

    @Override
    public ContactAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactAdapter.ViewHolder holder, int position) {
        // t is captured by the delete lambda, so a confirmed delete acts on the friend bound here,
        // and removal later finds it by object, not by position.
        BookFriendEntity.DataBean.FriendMapBean.TaxUser t = mLists.get(position);

        try {
            String s = t.getRealname() + "";
            holder.name.setText(s);
        } catch (Exception e) {
        }
        holder.gs.setText(t.getNickname());
        try {
            // A null avatar, an empty string or the literal "(null)" all count as no avatar and
            // show the default icon in place of any picture a recycled row still holds.
            if (t.getAvatar() == null || "".equals(t.getAvatar()) || "(null)".equals(t.getAvatar())) {
                //设置默认图片
                holder.imageView.setImageResource(R.mipmap.icon_ming_lu_item);
            } else {
                //设置图片
                imageLoaderHelper.loadImage("https://www.service.example/SBB/client/common/viewImage?path=" + t.getAvatar(), holder.imageView);
            }

        } catch (Exception e) {
        }

        // Set on every bind so a recycled holder's button always deletes the friend it now shows.
        holder.mDelete.setOnClickListener(v -> {
            Activity activity = fragment.getActivity();
            // Choosing 否 sends nothing and instead performs a click on toolView.
            new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否要删除此好友？").setPositiveButton("是", (dialog, which) -> {
                // The request carries the friend's IM user name and identity; the list changes
                // happen only inside the success callback.
                NoHttpRequestManager.addRequest(RequestParams.builder()
                        .what(NoHttpRequestResultHandler.DELETE_FRIEND)
                        .url("https://www.service.example/SBB/client/imApp/removeFriend")
                        .withParam("imUserName", t.getFriendImUsername())
                        .withParam("identity", t.getFriendImIdentity())
                        .withIdentity()
                        .build()).runOnUI().success(response -> {
                    // The item leaves both lists: mLists for count and binding, and the base list
                    // through remove. Handled on the UI thread, where the toast can show.
                    mLists.remove(t);
                    // mLists has already lost t at this point, so the base class removal is the
                    // second of the two steps.
                    activity.runOnUiThread(() -> remove(t));
                    fragment.showToast("删除成功");
                });
            }).setNegativeButton("否", (dialog, which) -> holder.toolView.performClick()).show();
        });
    }

    @Override
    public long getHeaderId(int i) {
        // The header id is the character code of the first letter, e.g. capital "A..." gives 65
        // and "a..." gives 97, so rows share a header only when their first characters are
        // identical. Each item needs a non-empty capital.
        return getItem(i).getCapital().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header, parent, false);
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast requires the root of contact_header to be a TextView.
        TextView textView = (TextView) holder.itemView;
        // Shows the same character the header id was taken from, so a header's text matches its
        // grouping.
        textView.setText(String.valueOf(getItem(i).getCapital().charAt(0)));
    }

    @Override
    public int getItemCount() {
        if (mLists != null) return mLists.size();
        else return 0;
    }

    /**
     * Scans mLists from the start and returns the first index whose capital, upper-cased, begins
     * with ch, or -1 if none does. With capitals "b", "C" and ch 'B' it returns 0; ch is not
     * upper-cased, so 'b' never matches.
     */
    public int getPositionForSection(char ch) {
        for (int i = 0; i < getItemCount(); i++) {
            if (mLists.get(i).getCapital().toUpperCase().charAt(0) == ch) {
                return i;
            }
        }

        return -1;
    }

    public void closeOpenedSwipeItemLayoutWithAnim() {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView gs;
        RoundImageView imageView;
        SwipeItemLayout mRoot;
        Button mDelete;
        LinearLayout itemLayout;
        LinearLayout toolView;

        public ViewHolder(View itemView) {
            super(itemView);

            // These ids are the ones used by item_ming_lu_list, so item_contact reuses the same
            // view names.
            name = itemView.findViewById(R.id.item_ming_lu_list_name);
            gs = itemView.findViewById(R.id.item_ming_lu_list_gs);
            imageView = itemView.findViewById(R.id.item_ming_lu_list_img);

            // The swipe root and the tool view wrap the row; mDelete is the button the bind step
            // wires to the delete dialog.
            mRoot = itemView.findViewById(R.id.item_contact_swipe_root);
            mDelete = itemView.findViewById(R.id.item_contact_delete);
            itemLayout = itemView.findViewById(R.id.item_layout);
            toolView = itemView.findViewById(R.id.tool_view);

            // The row is looked up at click time, so after a delete the current position is used.
            // Until the list is laid out again after a change the row has no position, and a tap
            // is ignored.
            itemLayout.setOnClickListener(clickView -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Opens the detail screen with the same extra keys the other friend adapters use,
                // started through the fragment.
                Intent intent = new Intent(fragment.getActivity(), BookFriendDetailActivity.class);
                intent.putExtra("head", mLists.get(getAdapterPosition()).getAvatar());
                intent.putExtra("name", mLists.get(getAdapterPosition()).getRealname());
                intent.putExtra("gs", mLists.get(getAdapterPosition()).getNickname());
                intent.putExtra("imUserName", mLists.get(getAdapterPosition()).getFriendImUsername());
                fragment.startActivity(intent);
            });
        }
    }

}
