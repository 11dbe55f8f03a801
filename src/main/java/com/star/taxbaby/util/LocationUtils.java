/*
 * Gets one position fix from the Baidu location client and reports it through a LocationListener.
 * startLocation restarts the client and calls detecting. The location callback is handed to
 * succeed, or to failed when it is null, and the client is then stopped, so a caller starts it
 * again for each new fix. Requests use high-accuracy mode and bd09ll coordinates, and ask for an
 * address and a nearby POI list. isLocationEnabled is a separate static check of the system
 * location setting.
 */
package com.star.taxbaby.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtils {
    // 声明LocationClient类
    private LocationClient locationClient = null;
    // 监听器
    private LocationListener listener;

    public LocationUtils(Context context, LocationListener listener) {
        if (listener == null) {
            new NullPointerException("LocationListener can't be null");
        }
        this.listener = listener;
        // Options are fixed when the client is built, so changing them needs a new LocationUtils.
        locationClient = new LocationClient(context, getLocationClientOption(context));
        locationClient.registerLocationListener(locationListener);
    }

    // 定位监听函数
    BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 回调定位信息
            if (null == location) {
                listener.failed();
                // Both branches stop the client right after reporting, which ends the request.
                stopLocation();
            } else {
                listener.succeed(location);
                stopLocation();
            }
        }
    };

    // LocationClient参数
    private LocationClientOption getLocationClientOption(Context context) {
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // 设置坐标类型
        option.setCoorType("bd09ll");

        // 设置是否需要附近的poi信息
        option.setIsNeedLocationPoiList(true);

        // 设置是否需要返回地址信息
        option.setIsNeedAddress(true);

        // 设置是否忽略定位服务进程被杀
        option.setIgnoreKillProcess(true);

        return option;
    }

    // 启动
    public void startLocation() {
        // A request still running is stopped before the new start. detecting is then reported at
        // once, before any result arrives.
        if (this.isStarted()) {
            this.stopLocation();
        }
        // 发起定位请求
        locationClient.start();
        listener.detecting();
    }

    // 停止
    public void stopLocation() {
        // 停止定位
        locationClient.stop();
    }

    // 获取定位状态
    public boolean isStarted() {
        return locationClient.isStarted();
    }

    public interface LocationListener {
        void detecting();

        void failed();

        void succeed(BDLocation location);
    }

    /**
     * 判断系统定位服务是否打开
     */
    public static boolean isLocationEnabled(Context context) {
        // From KitKat the LOCATION_MODE setting is read, and any mode but off counts as enabled; a
        // missing setting counts as disabled. Older systems count location as enabled when the
        // allowed-providers string is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }


}
