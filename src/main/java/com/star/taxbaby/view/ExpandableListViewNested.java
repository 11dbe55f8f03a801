package com.star.taxbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpandableListViewNested extends ExpandableListView {
    /**
     * 视图初始化
     * @param context
     */
    public ExpandableListViewNested(Context context) {
        super(context);
    }

    /**
     * 初始化用
     * @param context
     * @param attrs
     */
    public ExpandableListViewNested(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 初始化用
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ExpandableListViewNested(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 添加该方法支持嵌套
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can carry (the top two bits hold the mode)
        // makes the list measure all of its rows. It then takes its full height inside a scrolling
        // parent instead of scrolling itself.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);//确保定义了需要的View显示大小的期望
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
