package com.garrarex.android.common;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garrarex.android.AppContext;
import com.garrarex.android.Config;

/**
 * The city the device is in (AMap location). doGetLocation asks once; when a city is found it is
 * stored under the user config key "mLocation" and then the listener is told. Without a
 * positioning service nothing is found and the listener is not called.
 */
public class LocationManager {

    private static final String TAG = LocationManager.class.getSimpleName();
    /**
     * One listener at a time; setting another replaces it, and it is held until replaced.
     */
    private static LocationAdapter listener;
    private static AMapLocationClient client;

    public static void setLocationListener(LocationAdapter locationListener) {
        listener = locationListener;
    }

    public static void doGetLocation() {
        try {
            // The client is made once and reused; later calls only start it again.
            if (client == null) {
                client = new AMapLocationClient(AppContext.getInstance());
                AMapLocationClientOption option = new AMapLocationClientOption();
                // One fix per start, so each doGetLocation gives at most one callback.
                option.setOnceLocation(true);
                option.setNeedAddress(true);
                client.setLocationOption(option);
                client.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        onLocated(location);
                    }
                });
            }
            client.startLocation();
        } catch (RuntimeException e) {
            // A failure to start is only logged; the listener is not called.
            Log.w(TAG, "location service unavailable", e);
        }
    }

    private static void onLocated(AMapLocation location) {
        // Error code 0 means a fix; on any failure nothing is stored.
        if (location == null || location.getErrorCode() != 0 || location.getCity() == null) {
            Log.w(TAG, "no location: " + (location == null ? null : location.getErrorCode()));
            return;
        }
        String city = location.getCity();
        // The city lists name cities without the "市" suffix AMap adds.
        if (city.endsWith("市")) {
            // E.g. 北京市 becomes 北京.
            city = city.substring(0, city.length() - 1);
        }
        // Stored before the listener runs, so it can read the new city from the user config.
        Config.getUserConfig().edit().putString("mLocation", city).commit();
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    /**
     * A location listener that subclasses override as they need.
     */
    public static class LocationAdapter implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
        }
    }
}
