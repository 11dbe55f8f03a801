/*
 * Builds a menu grid from Menu entries that callers append before display, each with a label, a
 * click listener and either a drawable resource or a server image path. Entries stay in insertion
 * order in menuList; binding takes the entry at its position, sets the icon and text, and attaches
 * that entry's own listener to the whole row. The addMenu overloads make no notify call, so
 * entries added after the list is shown appear only once the caller refreshes the adapter.
 */
package com.star.taxbaby.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.star.taxbaby.R;
import com.star.taxbaby.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicMenuAdapter extends RecyclerView.Adapter<DynamicMenuAdapter.MenuViewHolder> {
    private List<Menu> menuList = new ArrayList<>();
    private Context context;
    private String token;

    public DynamicMenuAdapter(Context context) {
        this.context = context;
        this.token = PreferencesUtils.getSharePreStr(context, "token");
    }

    public void addMenu(Menu menu) {
        menuList.add(menu);
    }

    /**
     * Resource-icon variant: code, url and image stay null, so binding shows only iconRes.
     */
    public void addMenu(int iconRes,String text, View.OnClickListener onClickListener){
        Menu menu = new Menu();
        menu.text = text;
        menu.onClickListener = onClickListener;
        menu.iconResId = iconRes;
        menuList.add(menu);
    }

    /**
     * Server-image variant: iconResId stays 0, so binding skips the resource branch and loads icon
     * as a path appended to the image URL.
     */
    public void addMenu(String icon,String code,String text,String url, View.OnClickListener onClickListener){
        Menu menu = new Menu();
        menu.text = text;
        menu.code = code;
        menu.url = url;
        menu.image = icon;
        menu.onClickListener = onClickListener;
        menuList.add(menu);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dynamic_menu, parent,false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        Menu menu = menuList.get(position);
        // The two checks are independent: an entry with both a resource id and an image path sets
        // the resource first, then the URL load replaces it.
        if (menu.iconResId>0){
            holder.ivMenuIcon.setImageResource(menu.iconResId);
        }
        if (!TextUtils.isEmpty(menu.image)) {
            holder.ivMenuIcon.setImageURI("https://www.app-server.example/SBB/client/common/viewImage?path=" + menu.image);
        }
        holder.tvMenuText.setText(menu.text);
        // The listener is set on every bind so a recycled holder takes this entry's action; a null
        // listener leaves the row without a click action.
        holder.itemView.setOnClickListener(menu.onClickListener);
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView tvMenuText;
        SimpleDraweeView ivMenuIcon;
        public MenuViewHolder(View itemView) {
            super(itemView);
            tvMenuText = itemView.findViewById(R.id.tv_menu_text);
            ivMenuIcon = itemView.findViewById(R.id.iv_menu_icon);
        }
    }

    /**
     * Plain holder for one entry; its public fields are set directly by the addMenu overloads or
     * by the caller.
     */
    public static class Menu {
        public String text;
        public int iconResId;
        public String image;
        public View.OnClickListener onClickListener;
        public String code;
        public String url;
    }
}
