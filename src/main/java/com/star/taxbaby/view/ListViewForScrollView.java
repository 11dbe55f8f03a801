/*
 * ListView that measures itself to the full height of its content, so that it can sit inside a
 * scrolling parent, and that also declares a small click callback interface.
 */
package com.star.taxbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

public class ListViewForScrollView extends ListView {
    /**
     * 视图初始化
     * @param context
     */
    public ListViewForScrollView(Context context) {
        super(context);
    }

    /**
     * 控件初始化
     * @param context
     * @param attrs
     */
    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 按内容展开全部高度，以便嵌套在ScrollView中
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, and with AT_MOST the
        // list measures every row instead of one screen's worth.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);//基于容器的属性决定该控件的大小，我们自己最大可以是多大
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public interface OnMyClick{
        void onClick(ImageView imgVoice,int i);
    }
}
