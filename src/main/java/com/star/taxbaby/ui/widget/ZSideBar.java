/*
 * Draws 27 letters in equal cells down its height. On touch down and move, the finger's y picks a
 * cell, which is highlighted over a tinted background, and the attached list scrolls to the first
 * item whose index text starts with that letter. Lifting or cancelling the touch clears the
 * highlight. Scrolling needs setupWithRecycler and an adapter that implements IndexAdapter;
 * without them, touches only highlight.
 */
package com.star.taxbaby.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A–Z and # letter bar beside a list. Touching a letter scrolls the list to the first row whose
 * index starts with that letter.
 */
public class ZSideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;
    private RecyclerView recyclerView;
    /**
     * The index of the highlighted letter, or -1 while the bar is not being touched.
     */
    private int chosen = -1;

    public ZSideBar(Context context) {
        this(context, null);
    }

    public ZSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setupWithRecycler(TouchableRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / LETTERS.length;
        // The text is 80% of a cell but never above 12 sp, so a tall bar keeps its letters small
        // and a short bar shrinks them to fit.
        paint.setTextSize(Math.min(maxTextSize, cell * 0.8f));
        if (chosen >= 0) {
            canvas.drawColor(0x22000000);
        }
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            // Each baseline sits at 0.8 of its cell: with 20 px cells, letter 3 is drawn at y 76.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // Maps y to a cell: with a height of 540, y 100 gives 100 / 540 × 27 = 5, which is
                // "F". Touches above or below the bar are clamped to A or #.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Scrolls only when the letter changes, so moving within one cell does not scroll
                // again.
                if (index != chosen) {
                    chosen = index;
                    scrollTo(LETTERS[index]);
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(String letter) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof IndexAdapter)) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        IndexAdapter indexAdapter = (IndexAdapter) adapter;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Indexable item = indexAdapter.getItem(i);
            String index = item == null ? null : item.getIndex();
            // The index is upper-cased before the check, so "zhang" matches "Z". If no item starts
            // with the letter, the list does not move.
            if (index != null && index.toUpperCase().startsWith(letter)) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // scrollToPositionWithOffset puts the match at the top; other layout managers are
                // only asked to bring it into view.
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(i, 0);
                } else {
                    recyclerView.scrollToPosition(i);
                }
                return;
            }
        }
    }
}
