package com.star.taxbaby.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.star.taxbaby.R;
import com.star.taxbaby.db.Session;
import com.star.taxbaby.entity.ForwardingSelectEntity;
import com.star.taxbaby.ui.activity.ForwardingActivity;
import com.star.taxbaby.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sessions shown on the forwarding screen. selections holds one selection entry per session, at the same
 * index.
 */
public class ForwardingRvAdapter extends RecyclerView.Adapter<ForwardingRvAdapter.ViewHolder> {

    private List<Session> sessionList;
    private ForwardingActivity context;
    private ImageLoaderHelper imageLoaderHelper;
    private List<ForwardingSelectEntity> selections;

    public ForwardingRvAdapter(List<Session> sessionList, ForwardingActivity context) {
        this.sessionList = sessionList;
        this.context = context;
        imageLoaderHelper = ImageLoaderHelper.getImageLoaderHelper();
        // selections is sized from sessionList only here. The session list must not grow after
        // construction, or clicks on the new rows index past selections.
        selections = new ArrayList<>();
        for (int i = 0; i < sessionList.size(); i++) {
            ForwardingSelectEntity entity = new ForwardingSelectEntity();
            entity.setPosition(i);
            entity.setSelect(false);
            selections.add(entity);
        }
    }

    /**
     * Returns the live list. Callers read isSelect and the receiver name from it.
     */
    public List<ForwardingSelectEntity> getSelections() {
        return selections;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_forwarding, null);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Any failure reading the nickname is swallowed, and the name view keeps its previous
        // text.
        try {
            String nickName = sessionList.get(i).getNickName();
            viewHolder.name.setText(nickName);
        } catch (Exception e) {
        }
        imageLoaderHelper.loadImage("https://www.app-server.example/SBB/client/common/viewImage?path="+sessionList.get(i).getAvatar(),viewHolder.imageView);
        // The radio is disabled, so tapping it does nothing. Its state changes only through the
        // row click handler, and a reused holder shows this row's choice. The member list grows
        // after construction and has no entries in selections (nor a visible radio).
        viewHolder.radioButton.setEnabled(false);
        viewHolder.radioButton.setChecked(i < selections.size() && selections.get(i).isSelect());
    }

    @Override
    public int getItemCount() {
        return sessionList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        RadioButton radioButton;
        private ImageView imageView;
        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_forwarding_name);
            radioButton = itemView.findViewById(R.id.item_forwarding_radio);
            imageView = itemView.findViewById(R.id.item_forwarding_img);

            // The type is read once per holder. "members" hides the radio and sets no click
            // handler; any other type means forwarding.
            if (context.getType().equals("members")){
                radioButton.setVisibility(View.GONE);
            }else {//转发
                radioButton.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(v->{
                    if (radioButton.isChecked()){
                        radioButton.setChecked(false);
                        // getPosition is the holder's position at click time. The receiver name is
                        // written in both branches, so callers must check isSelect, not just the
                        // name.
                        selections.get(getPosition()).setSelect(false);
                        selections.get(getPosition()).setReceverName(sessionList.get(getPosition()).getTo());
                    }else {
                        radioButton.setChecked(true);
                        selections.get(getPosition()).setSelect(true);
                        selections.get(getPosition()).setReceverName(sessionList.get(getPosition()).getTo());
                    }
                });
            }
        }
    }

}
