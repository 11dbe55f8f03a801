// Stand-in for the Baidu search SDK (not served here): one point of interest.
package com.baidu.mapapi.search.core;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;

    /** The stand-in's only place: the configured location fix (LocationClient.currentFix). */
    public static PoiInfo ofFix() {
        BDLocation fix = LocationClient.currentFix();
        PoiInfo info = new PoiInfo();
        info.location = new LatLng(fix.getLatitude(), fix.getLongitude());
        info.name = fix.getAddrStr();
        info.address = coordinates(info.location);
        info.city = fix.getCity();
        return info;
    }

    public static String coordinates(LatLng p) {
        return String.format(Locale.US, "坐标 %.6f, %.6f", p.latitude, p.longitude);
    }

    /** Distance in metres (equirectangular; fine at city scale). */
    public static double distance(LatLng a, LatLng b) {
        double dx = (a.longitude - b.longitude) * Math.cos(Math.toRadians((a.latitude + b.latitude) / 2)) * 111320;
        double dy = (a.latitude - b.latitude) * 110540;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
