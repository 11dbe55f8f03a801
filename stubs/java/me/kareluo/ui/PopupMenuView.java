// Stand-in for OptionMenuView's PopupMenuView (me.kareluo.ui, not served here): a popup window
// holding an OptionMenuView built from a menu resource; a handled tap closes it.
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuView extends PopupWindow {
    private final OptionMenuView menuView;
    private OptionMenuView.OnOptionMenuClickListener listener;

    public PopupMenuView(Context context, int menuRes, Menu menu) {
        super(context);
        menuView = new OptionMenuView(context);
        new MenuInflater(context).inflate(menuRes, menu);
        List<OptionMenu> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(new OptionMenu(menu.getItem(i).getItemId(), menu.getItem(i).getTitle()));
        }
        menuView.setOptionMenus(items);
        menuView.setOnOptionMenuClickListener((position, item) -> {
            boolean handled = listener != null && listener.onOptionMenuClick(position, item);
            if (handled) {
                dismiss();
            }
            return handled;
        });
        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public List<OptionMenu> getMenuItems() {
        return menuView.getOptionMenus();
    }

    public void setMenuItems(List<OptionMenu> menus) {
        menuView.setOptionMenus(menus);
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    /** Shows the menu just above the anchor. */
    public void show(View anchor) {
        menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, 0, -(anchor.getHeight() + menuView.getMeasuredHeight()));
    }
}
