/*
 * Builds a three-level region picker in code: a title bar with a confirm word, a row of three
 * tabs, and a 300dp list. The chosen array holds one AddressBean per level, and level is the level
 * the list shows. showLevel rebuilds the list from entries(level) and refreshes every tab from
 * chosen, so it has to run after any change to chosen. Picking an item stores it, clears deeper
 * choices and moves down a level when the bean has children. initData resets all choices; until it
 * is called provinces is empty and the list shows nothing.
 */
package com.evdavia.addresspickerlib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Region picker: tabs for province, city and district above a list of the current level's
 * entries. Picking an entry moves to the next level; a tab goes back to its level. "确定" reports
 * the names joined and the three zip codes (county "" when the city has no districts).
 */
public class AddressPickerView extends LinearLayout {

    /**
     * Called only after sure() has found the selection complete.
     */
    public interface OnAddressPickerSureListener {
        void onSureClick(String address, String provinceCode, String cityCode, String countyCode);
    }

    /**
     * Hint text for a tab whose level has no choice yet, indexed by level.
     */
    private static final String[] TAB_HINTS = {"省份", "城市", "区县"};

    private List<AddressBean> provinces = new ArrayList<>();
    /**
     * Choice at each level, index 0 province to 2 district. A null entry means unchosen, and pick
     * keeps every entry after a null also null.
     */
    private final AddressBean[] chosen = new AddressBean[3];
    /**
     * Level whose entries the list shows. The item click handler reads it to map a position back
     * to a bean, so it must match the adapter that showLevel set.
     */
    private int level;
    private final TextView[] tabs = new TextView[3];
    private final ListView listView;
    /**
     * May stay null; a complete confirm then has no visible effect.
     */
    private OnAddressPickerSureListener listener;

    public AddressPickerView(Context context) {
        this(context, null);
    }

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = text("选择地区", 16, Color.parseColor("#333333"));
        bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView sure = text("确定", 16, Color.parseColor("#3399FF"));
        sure.setOnClickListener(v -> sure());
        bar.addView(sure);
        addView(bar);

        LinearLayout tabBar = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int tabLevel = i;
            tabs[i] = text("", 14, Color.parseColor("#666666"));
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setOnClickListener(v -> {
                // A tab opens only once the level above it has a choice, so entries(tabLevel)
                // never sees a null parent through this path. Tab 0 always opens.
                if (tabLevel == 0 || chosen[tabLevel - 1] != null) {
                    showLevel(tabLevel);
                }
            });
            tabBar.addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(tabBar);

        listView = new ListView(context);
        // The position indexes the same list the adapter was built from in showLevel, so the two
        // line up while that list is unchanged.
        listView.setOnItemClickListener((parent, view, position, id) -> pick(entries(level).get(position)));
        // Fixed height of 300dp, converted to pixels for the screen density.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics())));
        // Runs last because it needs listView and all three tabs in place. provinces is still
        // empty here, so the list starts blank and the tabs show their hints.
        showLevel(0);
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        // 12dp of padding on every side, converted to pixels.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public void initData(List<AddressBean> list) {
        // Keeps the caller's list rather than a copy. Null becomes an empty list, so entries(0)
        // never returns null.
        provinces = list == null ? new ArrayList<>() : list;
        // Clears old choices so that no city from earlier data survives.
        chosen[0] = chosen[1] = chosen[2] = null;
        showLevel(0);
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener listener) {
        this.listener = listener;
    }

    private List<AddressBean> entries(int level) {
        if (level == 0) {
            return provinces;
        }
        // With no parent chosen, the level is empty.
        return chosen[level - 1] == null ? new ArrayList<>() : chosen[level - 1].children;
    }

    private void pick(AddressBean bean) {
        chosen[level] = bean;
        // Example: choosing a new province at level 0 clears the city and district, so a city
        // under the old province can't be confirmed.
        for (int i = level + 1; i < 3; i++) {
            chosen[i] = null;
        }
        // Moves on only from province or city, and only when there is a deeper level. A city
        // without districts, or any district, stays on the same level and only refreshes the tabs
        // to show the name.
        if (level < 2 && !bean.children.isEmpty()) {
            showLevel(level + 1);
        } else {
            showLevel(level);
        }
    }

    private void showLevel(int level) {
        this.level = level;
        List<String> names = new ArrayList<>();
        for (AddressBean bean : entries(level)) {
            names.add(bean.name);
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        for (int i = 0; i < 3; i++) {
            tabs[i].setText(chosen[i] != null ? chosen[i].name : TAB_HINTS[i]);
            tabs[i].setTextColor(i == level ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            // A lower tab is visible only when its parent is chosen and has children. INVISIBLE
            // keeps the tab's space, so the three tabs keep equal widths.
            tabs[i].setVisibility(i == 0 || chosen[i - 1] != null && !chosen[i - 1].children.isEmpty()
                    ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void sure() {
        // Example: a province and a city with 5 districts are chosen but no district. complete is
        // false, so the toast shows and nothing is reported.
        boolean complete = chosen[0] != null && chosen[1] != null
                && (chosen[2] != null || chosen[1].children.isEmpty());
        if (!complete) {
            Toast.makeText(getContext(), "地址还没有选完整", Toast.LENGTH_SHORT).show();
            return;
        }
        // The names are joined with no separator.
        StringBuilder address = new StringBuilder(chosen[0].name).append(chosen[1].name);
        if (chosen[2] != null) {
            address.append(chosen[2].name);
        }
        if (listener != null) {
            listener.onSureClick(address.toString(), chosen[0].zipcode, chosen[1].zipcode,
                    chosen[2] == null ? "" : chosen[2].zipcode);
        }
    }
}
