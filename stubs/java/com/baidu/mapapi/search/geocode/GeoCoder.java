// Stand-in for the Baidu search SDK (not served here): no address service here, so a reverse
// lookup answers (on the main thread) with the configured location fix's address when the point
// lies within 50 m of it, else with the point's coordinates as text; its POI list is that one place.
// With setOffline(true) (a test's lost network) every lookup answers with NETWORK_ERROR.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private static boolean offline;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** For tests: no network, so lookups fail (false: back to answering). */
    public static void setOffline(boolean noNetwork) {
        offline = noNetwork;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        if (point == null) {
            return false;
        }
        handler.post(() -> {
            if (offline) {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR));
                }
                return;
            }
            PoiInfo fix = PoiInfo.ofFix();
            PoiInfo here;
            if (PoiInfo.distance(point, fix.location) <= 50) {
                here = fix;
            } else {
                here = new PoiInfo();
                here.location = point;
                here.name = PoiInfo.coordinates(point);
                here.address = here.name;
                here.city = "";
            }
            List<PoiInfo> pois = new ArrayList<>();
            pois.add(here);
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(here.name, point, pois, here.city));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
