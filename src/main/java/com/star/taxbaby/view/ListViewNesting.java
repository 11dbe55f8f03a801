package com.star.taxbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewNesting  extends ListView {
    /**
     * 视图初始化
     * @param context
     */
    public ListViewNesting(Context context) {
        super(context);
    }

    /**
     * 初始化用
     * @param context
     * @param attrs
     */
    public ListViewNesting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 初始化用
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ListViewNesting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 添加该方法支持嵌套
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST size a MeasureSpec can hold makes the list measure every row, giving
        // its full height when nested in a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);//确保定义了需要的View显示大小的期望
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
