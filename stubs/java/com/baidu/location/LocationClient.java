// Stand-in for the Baidu location SDK (not served here): there is no device here, so each start()
// delivers one fix on the main thread, taken from setFix(...) if a test called it, else from the
// system properties baidu.location.latitude / baidu.location.longitude / baidu.location.address
// (/ baidu.location.city; default: 39.915, 116.404, 北京市东城区东长安街).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation fix;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final LocationClientOption option;
    private boolean started;

    public LocationClient(Context context, LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    /** For tests: the fix every client delivers from now on. */
    public static void setFix(double latitude, double longitude, String address) {
        fix = new BDLocation(latitude, longitude, address, cityOf(address));
    }

    /** For tests: back to the system properties. */
    public static void clearFix() {
        fix = null;
    }

    /** The fix a client would deliver now (with address). */
    public static BDLocation currentFix() {
        if (fix != null) {
            return fix;
        }
        String address = System.getProperty("baidu.location.address", "北京市东城区东长安街");
        return new BDLocation(Double.parseDouble(System.getProperty("baidu.location.latitude", "39.915")),
                Double.parseDouble(System.getProperty("baidu.location.longitude", "116.404")),
                address, System.getProperty("baidu.location.city", cityOf(address)));
    }

    private static String cityOf(String address) {
        int i = address == null ? -1 : address.indexOf('市');
        return i < 0 ? "" : address.substring(0, i + 1);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        handler.post(this::deliver);
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private void deliver() {
        if (!started) {
            return;
        }
        BDLocation f = currentFix();
        BDLocation location = option.needAddress ? f
                : new BDLocation(f.getLatitude(), f.getLongitude(), null, null);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
