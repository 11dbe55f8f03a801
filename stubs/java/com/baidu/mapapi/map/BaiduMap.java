// Stand-in for the Baidu Map SDK (not served here): keeps the map status (centre, zoom), the
// markers and the listeners of one MapView; status changes are reported on the main thread.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one map view's centre, zoom, markers and status listener; changes made through the API
 * take effect at once, and a task posted to the main thread reports them afterwards.
 */
public class BaiduMap {
    public static final int REASON_GESTURE = 1;
    public static final int REASON_API_ANIMATION = 2;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    private OnMapStatusChangeListener statusListener;
    LatLng center = new LatLng(39.915, 116.404);
    float zoom = 12f;
    private float minZoom = 3f, maxZoom = 21f;
    private boolean myLocationEnabled;
    private MyLocationConfiguration locationConfiguration;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The configuration and the enabled flag are only stored: nothing in this stub draws a
     * my-location layer, unlike the SDK.
     */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        zoom = clampZoom(zoom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(center, zoom);
    }

    /**
     * Goes through animateMapStatus, so a plain set also posts the start, change and finish
     * callbacks with REASON_API_ANIMATION.
     */
    public void setMapStatus(MapStatusUpdate update) {
        animateMapStatus(update);
    }

    /** Applies the update at once and reports start, change and finish afterwards. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            center = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = clampZoom(update.zoom);
        }
        view.invalidate();
        final MapStatus status = getMapStatus();
        handler.post(() -> {
            notifyStart(status, REASON_API_ANIMATION);
            notifyChange(status);
            notifyFinish(status);
        });
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    void removeMarker(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /** Hands a picture of the map view to the callback on the main thread, unless the view is destroyed by then. */
    public void snapshot(final SnapshotReadyCallback callback) {
        handler.post(() -> {
            if (!view.destroyed) {
                callback.onSnapshotReady(view.snapshotBitmap());
            }
        });
    }

    boolean scrollEnabled() {
        return uiSettings.scroll;
    }

    void moveCenter(LatLng newCenter) {
        center = newCenter;
        view.invalidate();
    }

    void notifyStart(MapStatus status, int reason) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status, reason);
        }
    }

    void notifyChange(MapStatus status) {
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void notifyFinish(MapStatus status) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    private float clampZoom(float z) {
        return Math.max(minZoom, Math.min(maxZoom, z));
    }
}
