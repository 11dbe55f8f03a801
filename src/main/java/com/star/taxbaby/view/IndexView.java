/*
 * Vertical A–Z index bar that scrolls a ListView to the section of a touched letter. setListView
 * must be called after the list has a MyBaseAdapter, because touches ask that adapter for a
 * letter's position. The measured height sets the gap between letters, and both drawing and touch
 * mapping use the same row pitch.
 */
package com.star.taxbaby.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.star.taxbaby.ui.adapter.MyBaseAdapter;

/**
 * 自定义索引的View
 */
public class IndexView extends View {
	private static String[] WORD = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	private ListView myListView;
	private MyBaseAdapter myBaseAdapter;
	private Paint myPaint;
	/**
	 * Starts as a dp count and is converted to pixels in init, after which it is both the text
	 * size and the letter height.
	 */
	private int preHeight = 12;// 这里是12dp
	private int blankHeight;// 字母之间的空隙

	public IndexView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndexView(Context context) {
		super(context);
		init();
	}

	public void setListView(ListView listView) {
		myListView = listView;
		myBaseAdapter = (MyBaseAdapter) myListView.getAdapter();
	}

	private void init() {
		myPaint = new Paint();
		myPaint.setColor(Color.BLACK);
		myPaint.setAntiAlias(true);
		preHeight = dpTopx(preHeight, getContext());
		myPaint.setTextAlign(Paint.Align.CENTER);
		myPaint.setTextSize(preHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Spreads the leftover height over the 25 gaps, then subtracts 5; for example, a height of
		// 1500 with 35 px letters gives (1500 − 910) / 25 − 5 = 18.
		blankHeight = (getMeasuredHeight() - 
				WORD.length * preHeight) / (WORD.length - 1) - 5;
	}

	// 手指滑动的监听操作
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// With a 35 + 18 = 53 px pitch, y = 300 gives index 5 ("F"); out-of-range values are
			// clamped to the first or last letter.
			int index = (int) (event.getY() / (preHeight + blankHeight));
			if (index >= WORD.length) {
				index = WORD.length - 1;
			} else if (index < 0) {
				index = 0;
			}
			int position = myBaseAdapter.getIndexFromString(WORD[index]);
			// Only positions above zero scroll the list.
			if (position > 0) {
				myListView.setSelection(position);// 根据索引跳转
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < WORD.length; i++) {
			// Each letter's baseline sits at pitch × (i + 1), centred horizontally.
			canvas.drawText(WORD[i], getWidth() / 2,
					(preHeight + blankHeight) * (i + 1), myPaint);
		}
		super.onDraw(canvas);
	}

	/**
	 * 将dp转化成对应的像素数
	 * 
	 * @param dp
	 * @param context
	 * @return
	 */
	private int dpTopx(int dp, Context context) {
		// For example, 12 dp at densityDpi 480 gives 12 × 480 / 160.5 ≈ 35.9, which is truncated
		// to 35.
		return (int) (dp * context.getResources().getDisplayMetrics().densityDpi / 160.5f);
	}
}
