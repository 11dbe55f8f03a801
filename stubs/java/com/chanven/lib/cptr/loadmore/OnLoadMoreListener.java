// Stand-in for CommonPullToRefresh (com.chanven.lib.cptr, not served here).
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
