// Stand-in for the Baidu search SDK (not served here): the only place known is the configured
// location fix, so a nearby search finds it when it lies within the radius, else nothing.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option.location == null) {
            return false;
        }
        handler.post(() -> {
            List<PoiInfo> found = new ArrayList<>();
            PoiInfo fix = PoiInfo.ofFix();
            if (option.pageCapacity > 0 && PoiInfo.distance(option.location, fix.location) <= option.radius) {
                found.add(fix);
            }
            if (listener != null) {
                listener.onGetPoiResult(new PoiResult(found));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
