/*
 * Picks or shows a place on a Baidu map. In pick mode, LocationUtils reports through detecting,
 * failed and succeed; succeed stores the fix, centres and marks the map and shows the address. The
 * send button then snapshots the map, writes it as a PNG into the cache folder, and returns the
 * fix and the file as the result. In show mode, the send button is hidden, no location is
 * requested, and the given coordinates are centred, marked and shown as text.
 */
package com.star.taxbaby.ui.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.util.LocationUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 地图：不带坐标打开时定位当前位置，点“发送”返回 latitude、longitude、address 和地图截图文件 picture；
 * 带 latitude、longitude 打开时只显示该位置。
 */
public class BaiduMapActivity extends BaseActivity implements LocationUtils.LocationListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    private ImageView backImg;
    private TextView sendTv;
    private TextView addressTv;
    private LocationUtils locationUtils;
    /**
     * The last fix from succeed; it stays null until then. The send button refuses to snapshot
     * while it is null, because send reads it.
     */
    private BDLocation location;

    @Override
    protected int getLayout() {
        return R.layout.activity_baidu_map;
    }

    @Override
    protected void initView() {
        mapView = bindView(R.id.baidu_map_view);
        backImg = bindView(R.id.baidu_map_back);
        sendTv = bindView(R.id.baidu_map_send);
        addressTv = bindView(R.id.baidu_map_address);
        baiduMap = mapView.getMap();
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(v -> finish());
        sendTv.setOnClickListener(v -> {
            if (location == null) {
                Toast.makeText(this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
                return;
            }
            // The snapshot reaches send through a callback rather than being returned here.
            baiduMap.snapshot(this::send);
        });
    }

    @Override
    protected void initData() {
        // The mode is chosen only by whether "latitude" is present; if "longitude" is missing, it
        // then defaults to 0.
        if (getIntent().hasExtra("latitude")) {
            sendTv.setVisibility(View.GONE);
            LatLng latLng = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
            show(latLng);
            addressTv.setText(latLng.latitude + ", " + latLng.longitude);
        } else {
            locationUtils = new LocationUtils(this, this);
            locationUtils.startLocation();
        }
    }

    private void show(LatLng latLng) {
        // Clearing before adding the marker keeps a single marker, so each new fix replaces the
        // last one.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 17));
        baiduMap.clear();
        baiduMap.addOverlay(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.event_gps_red)));
    }

    private void send(Bitmap snapshot) {
        // The timestamp in the name gives each snapshot its own file in the cache folder.
        File picture = new File(getCacheDir(), "map_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // On a write failure the activity stays open with no result set, so the user can press
            // send again.
            Toast.makeText(this, "地图截图失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("latitude", location.getLatitude());
        data.putExtra("longitude", location.getLongitude());
        data.putExtra("address", location.getAddrStr());
        // File is Serializable, so the caller receives the File itself under "picture".
        data.putExtra("picture", picture);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void detecting() {
        addressTv.setText("定位中…");
    }

    @Override
    public void failed() {
        addressTv.setText("定位失败");
    }

    @Override
    public void succeed(BDLocation location) {
        this.location = location;
        show(new LatLng(location.getLatitude(), location.getLongitude()));
        addressTv.setText(location.getAddrStr());
    }
}
