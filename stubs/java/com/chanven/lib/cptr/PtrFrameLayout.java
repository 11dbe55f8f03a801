// Stand-in for CommonPullToRefresh (com.chanven.lib.cptr, not served here): a FrameLayout around
// one content view (ListView or RecyclerView). Pulling the content down from its top by more than
// 60dp and releasing (or autoRefresh()) calls the handler's onRefreshBegin; scrolling the content
// to its last item calls the load-more listener, once per item count, while load-more is enabled.
package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {
    private PtrHandler ptrHandler;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private boolean loadingMore;
    private boolean refreshing;
    private int loadedAtCount = -1;
    private View content;
    private float downY;
    private boolean pulling;
    private final int touchSlop;
    private final float refreshDistance;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The threshold is a fixed 60dp, whereas the library derives its refresh offset from the
        // header's height.
        refreshDistance = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachContent();
    }

    private void attachContent() {
        if (content != null || getChildCount() == 0) {
            return;
        }
        content = getChildAt(0);
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (dy > 0 && adapter != null && !recyclerView.canScrollVertically(1)) {
                        reachedEnd(adapter.getItemCount());
                    }
                }
            });
        } else if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (total > 0 && first > 0 && first + visible >= total) {
                        reachedEnd(total);
                    }
                }
            });
        }
    }

    private void reachedEnd(int itemCount) {
        if (loadMoreEnable && !loadingMore && loadMoreListener != null && itemCount != loadedAtCount) {
            loadingMore = true;
            loadedAtCount = itemCount;
            // No footer view shows while loading, unlike the library's default load-more footer.
            loadMoreListener.loadMore();
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    /**
     * onRefreshBegin is called at once on the calling thread, whereas the library first scrolls
     * its header open.
     */
    public void autoRefresh() {
        if (!refreshing && ptrHandler != null) {
            refreshing = true;
            ptrHandler.onRefreshBegin(this);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void refreshComplete() {
        refreshing = false;
        loadedAtCount = -1;
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        attachContent();
        loadMoreEnable = enable;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        attachContent();
        loadMoreListener = listener;
    }

    /** Ends a load-more; without more data load-more is switched off. */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        if (!hasMore) {
            loadMoreEnable = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                pulling = !refreshing && ptrHandler != null && event.getY() - downY > touchSlop
                        && ptrHandler.checkCanDoRefresh(this, content, null);
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling || content == null) {
            return super.onTouchEvent(event);
        }
        float distance = Math.max(0, event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content moves half the pull distance, whereas the library divides by its
                // resistance setting and moves a header instead.
                content.setTranslationY(Math.min(distance, refreshDistance * 2) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // The content snaps back at once, even when a refresh starts, whereas the library
                // scrolls back and by default keeps the header open until refreshComplete.
                content.setTranslationY(0);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && distance > refreshDistance) {
                    autoRefresh();
                }
                return true;
            default:
                return true;
        }
    }
}
