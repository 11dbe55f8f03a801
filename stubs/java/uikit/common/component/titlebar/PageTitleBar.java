// Stand-in for Tencent's TUIKit (not served here): a title bar with a back word on the left, the
// title, and an action word on the right (tags "title_left", "title_right").
package uikit.common.component.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PageTitleBar extends LinearLayout {

    private final TextView left;
    private final TextView title;
    private final TextView right;

    public PageTitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#3F8EF7"));
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        left = word(context, "返回", "title_left");
        title = word(context, "", "title");
        title.setGravity(Gravity.CENTER);
        right = word(context, "", "title_right");
        addView(left);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right);
    }

    private static TextView word(Context context, String text, String tag) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTag(tag);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        return view;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setRightText(String text) {
        right.setText(text);
    }

    public void setLeftClick(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setRightClick(View.OnClickListener listener) {
        right.setOnClickListener(listener);
    }
}
