// Stand-in for the Baidu Map SDK (not served here): a plain view that draws no tiles, only a
// grid, the markers and the centre's coordinates; dragging it moves the centre. Once destroyed it
// draws no more snapshots.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * A view paired with its own BaiduMap: it turns one-finger drags into centre moves and status
 * callbacks, and draws a grid, the markers and the centre text from that map's state.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> icons = new SparseArray<>();
    private float lastX, lastY;
    private boolean dragging;
    boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setContentDescription("地图");
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Restores only the keys that this stub's own onSaveInstanceState writes.
     */
    public void onCreate(Context context, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("map.lat")) {
            map.center = new LatLng(savedInstanceState.getDouble("map.lat"), savedInstanceState.getDouble("map.lng"));
            map.zoom = savedInstanceState.getFloat("map.zoom");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("map.lat", map.center.latitude);
        outState.putDouble("map.lng", map.center.longitude);
        outState.putFloat("map.zoom", map.zoom);
    }

    /**
     * Empty, as are onPause and the scale and zoom control switches: there is no lifecycle work
     * and there are no on-screen controls, unlike the SDK's view.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.markers.clear();
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    /** Pixels per degree of longitude at the current zoom (256-pixel world at zoom 0). */
    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.zoom) / 360.0;
    }

    private double latScale() {
        return Math.max(0.1, Math.cos(Math.toRadians(map.center.latitude)));
    }

    /**
     * Only single-pointer drags and taps are handled; pinch zoom, rotation and tilt do nothing
     * even when UiSettings enables them, unlike the SDK.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!map.scrollEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (!dragging) {
                    dragging = true;
                    map.notifyStart(map.getMapStatus(), BaiduMap.REASON_GESTURE);
                }
                double ppd = pixelsPerDegree();
                map.moveCenter(new LatLng(map.center.latitude + dy * latScale() / ppd,
                        map.center.longitude - dx / ppd));
                map.notifyChange(map.getMapStatus());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.notifyFinish(map.getMapStatus());
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMap(canvas, getWidth(), getHeight());
    }

    private void drawMap(Canvas canvas, int w, int h) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        paint.setColor(Color.rgb(0xD8, 0xD4, 0xCC));
        paint.setStrokeWidth(1);
        for (int x = 0; x < w; x += 64) {
            canvas.drawLine(x, 0, x, h, paint);
        }
        for (int y = 0; y < h; y += 64) {
            canvas.drawLine(0, y, w, y, paint);
        }
        double ppd = pixelsPerDegree();
        for (Marker marker : map.markers) {
            LatLng p = marker.options.position;
            if (p == null) {
                continue;
            }
            float x = (float) (w / 2 + (p.longitude - map.center.longitude) * ppd);
            float y = (float) (h / 2 - (p.latitude - map.center.latitude) * ppd / latScale());
            Bitmap icon = marker.options.icon == null ? null : icon(marker.options.icon.resId);
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 8, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24);
        canvas.drawText(String.format(java.util.Locale.US, "%.6f, %.6f", map.center.latitude,
                map.center.longitude), 8, h - 12, paint);
    }

    private Bitmap icon(int resId) {
        Bitmap bitmap = icons.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
            icons.put(resId, bitmap);
        }
        return bitmap;
    }

    Bitmap snapshotBitmap() {
        boolean laidOut = getWidth() > 0 && getHeight() > 0;
        int w = laidOut ? getWidth() : 480, h = laidOut ? getHeight() : 320;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (laidOut) {
            draw(canvas);
        } else {
            drawMap(canvas, w, h);
        }
        return bitmap;
    }
}
