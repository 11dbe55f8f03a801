/*
 * Lays out the first child at full width and the last child, the menu, just past the right edge; a
 * row opens by scrolling left by up to the menu's width. OnSwipeItemTouchListener, added to a
 * RecyclerView, finds the row under a touch and claims horizontal drags past the touch slop. It
 * moves the row with drag and, on release, calls settle, which animates the row fully open or
 * closed. A static weak reference records the open row: settle(true) closes any other row first,
 * and a down touch anywhere except on the open menu only closes that row.
 */
package com.star.taxbaby.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * A row that slides left to reveal a menu. The first child is the row's content (full width),
 * the last child the menu, placed to the right of the content. At most one row is open.
 */
public class SwipeItemLayout extends ViewGroup {

    /**
     * Weak, so a row that has left the list can still be collected. It is swapped for a new
     * reference rather than cleared when another row opens.
     */
    private static WeakReference<SwipeItemLayout> opened = new WeakReference<>(null);

    /**
     * The running settle animation, if any. Every drag and every settle cancels it, so two updates
     * never fight over the scroll offset.
     */
    private ValueAnimator animator;

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View menu = menu();
        if (menu instanceof ViewGroup) {
            // A click on the menu outside its buttons closes the row.
            menu.setOnClickListener(v -> settle(false));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A recycled row comes back closed, with no animation left running on it.
        cancelAnimation();
        scrollTo(0, 0);
    }

    private View content() {
        return getChildAt(0);
    }

    private View menu() {
        // With a single child there is no menu, so menuWidth is 0 and the row cannot open.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int menuWidth() {
        View menu = menu();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View content = content();
        if (content == null) {
            setMeasuredDimension(width, 0);
            return;
        }
        // The content is forced to the row's exact width and decides the row's height; the menu
        // gets at most that width and exactly that height.
        measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        int height = content.getMeasuredHeight();
        View menu = menu();
        if (menu != null) {
            measureChild(menu, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content == null) {
            return;
        }
        int w = r - l;
        content.layout(0, 0, w, content.getMeasuredHeight());
        View menu = menu();
        if (menu != null) {
            menu.layout(w, 0, w + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
        // Clamps the scroll after a relayout. If the menu shrank from 200 to 150 px while the row
        // was scrolled to 200, the row now rests at 150.
        scrollTo(Math.min(getScrollX(), menuWidth()), 0);
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    /**
     * Whether the point (in the list's coordinates) lies on this row's open menu.
     */
    boolean inMenu(RecyclerView list, float x, float y) {
        View menu = menu();
        if (menu == null || !isOpen() || !isAttachedToWindow()) {
            return false;
        }
        // Built in this row's coordinates. The conversion subtracts the row's scroll, so an open
        // menu laid out at x = width maps to where it is actually drawn.
        Rect r = new Rect(menu.getLeft(), 0, menu.getRight(), getHeight());
        try {
            list.offsetDescendantRectToMyCoords(this, r);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return r.contains((int) x, (int) y);
    }

    void drag(int scrollX) {
        cancelAnimation();
        // Clamped to the range 0 to menuWidth, so over-dragging never shows space past the menu or
        // scrolls the content right.
        scrollTo(Math.max(0, Math.min(menuWidth(), scrollX)), 0);
    }

    void settle(boolean open) {
        cancelAnimation();
        int target = open ? menuWidth() : 0;
        // Opening records this row and closes any other open row first; closing clears the record
        // only if it points at this row.
        if (open) {
            SwipeItemLayout other = opened.get();
            if (other != null && other != this) {
                other.settle(false);
            }
            opened = new WeakReference<>(this);
        } else if (opened.get() == this) {
            opened = new WeakReference<>(null);
        }
        // Runs for 200 ms from the current offset: a row released at 120 of a 200 px menu animates
        // from 120 to 200.
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    static void closeOpened() {
        SwipeItemLayout item = opened.get();
        if (item != null) {
            item.settle(false);
        }
    }

    /**
     * Depth-first search that returns the view itself if it is a row, otherwise the first row
     * among its descendants, or null.
     */
    private static SwipeItemLayout find(View view) {
        if (view instanceof SwipeItemLayout) {
            return (SwipeItemLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeItemLayout found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the rows of a RecyclerView be swiped open and closed.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int touchSlop;
        /**
         * The row under the last down touch, or null when the touch started outside any row.
         */
        private SwipeItemLayout target;
        private float downX, downY;
        /**
         * The row's scroll at the down touch; later offsets are measured from it, so dragging an
         * open row starts from its open position.
         */
        private int startScroll;
        private boolean dragging;
        /**
         * Set when the down touch only closed an open row; the rest of that gesture is then
         * ignored.
         */
        private boolean swallow;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    swallow = false;
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    // findChildViewUnder returns the list's direct child, and find searches inside
                    // it for the swipe row.
                    target = child == null ? null : find(child);
                    SwipeItemLayout open = opened.get();
                    if (open != null && open.isOpen() && !open.inMenu(rv, e.getX(), e.getY())) {
                        // A touch anywhere but on the open row's menu only closes that row.
                        open.settle(false);
                        swallow = true;
                        // Returning true routes the rest of the gesture to onTouchEvent, where
                        // swallow drops it, so the rows under the touch get no click.
                        return true;
                    }
                    if (target != null) {
                        startScroll = target.getScrollX();
                    }
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (target == null || target.menu() == null) {
                        return false;
                    }
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    // The gesture is claimed only when horizontal movement passes the slop and
                    // exceeds vertical movement, for example dx 20, dy 5 with a slop of 16. Mostly
                    // vertical moves are left to the list.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        // Keeps ancestors of the list from taking over the horizontal drag.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return false;
                }
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (swallow || !dragging || target == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Dragging left makes dx negative and raises the scroll: a startScroll of 0
                    // with dx −80 gives drag(80).
                    target.drag(startScroll - (int) (e.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    target.drag(startScroll - (int) (e.getX() - downX));
                    // The row opens if more than half the menu is showing: 120 of 200 px opens,
                    // while 90 closes.
                    target.settle(target.getScrollX() > target.menuWidth() / 2);
                    dragging = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
