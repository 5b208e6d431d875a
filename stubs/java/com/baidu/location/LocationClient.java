/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the device's location. There is no
 * positioning here: start() and requestLocation() each report, later on the main thread, one fix
 * to the registered listeners, taken from system properties (defaults: central Changzhou, BD-09):
 *   baidu.location.latitude   (31.815)     baidu.location.longitude (119.985)
 *   baidu.location.radius     (30, metres)
 *   baidu.location.province   (江苏省)      baidu.location.city      (常州市)
 *   baidu.location.district   (天宁区)      baidu.location.address   (江苏省常州市天宁区)
 * The address fields are filled only when the option asks for the address.
 * getBDLocationInCoorType converts "bd09ll2gcj" (BD-09 to GCJ-02) with the published formula.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            report();
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for a fix; 0 when asked, 1 when the client is not started (as the SDK answers). */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        report();
        return 0;
    }

    private void report() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = currentLocation(option != null && option.isNeedAddress);
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static BDLocation currentLocation(boolean withAddress) {
        BDLocation location = new BDLocation();
        location.setLatitude(doubleProperty("baidu.location.latitude", 31.815));
        location.setLongitude(doubleProperty("baidu.location.longitude", 119.985));
        location.setRadius((float) doubleProperty("baidu.location.radius", 30));
        if (withAddress) {
            location.setAddress(System.getProperty("baidu.location.province", "江苏省"),
                    System.getProperty("baidu.location.city", "常州市"),
                    System.getProperty("baidu.location.district", "天宁区"),
                    System.getProperty("baidu.location.address", "江苏省常州市天宁区"));
        }
        return location;
    }

    private static double doubleProperty(String key, double def) {
        try {
            return Double.parseDouble(System.getProperty(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
        BDLocation result = new BDLocation(location);
        if ("bd09ll2gcj".equals(coorType)) {
            double x = location.getLongitude() - 0.0065;
            double y = location.getLatitude() - 0.006;
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
            result.setLongitude(z * Math.cos(theta));
            result.setLatitude(z * Math.sin(theta));
        }
        return result;
    }
}
