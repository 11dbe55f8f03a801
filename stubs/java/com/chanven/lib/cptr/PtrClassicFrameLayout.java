// Stand-in for CommonPullToRefresh (com.chanven.lib.cptr, not served here).
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * It adds no header view, unlike the library's classic header with its pull status text.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
