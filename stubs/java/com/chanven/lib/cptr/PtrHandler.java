// Stand-in for CommonPullToRefresh (com.chanven.lib.cptr, not served here).
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {
    /** header is always null in the stand-in (it draws no header). */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
