// Stand-in for the Baidu location SDK's LocationClient: start() posts one fix (system properties stub.location.lat/lng/addr,
// default 37.4637, 121.4479, 山东省烟台市芝罘区) to the listeners on the main looper. Test hook: requestAll().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final List<LocationClient> STARTED = new ArrayList<>();
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
    }

    public static String region() {
        return System.getProperty("stub.location.addr", "山东省烟台市芝罘区");
    }

    public static void requestAll() {
        for (LocationClient client : new ArrayList<>(STARTED)) {
            client.requestLocation();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unregisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    /**
     * Posts one fix per call, where the SDK keeps locating at the option's scan span; a repeated
     * start adds no second entry.
     */
    public void start() {
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
        requestLocation();
    }

    public void stop() {
        STARTED.remove(this);
    }

    public boolean isStarted() {
        return STARTED.contains(this);
    }

    /**
     * Returns 0 even when the client isn't started.
     */
    public int requestLocation() {
        final BDLocation fix = new BDLocation(Double.parseDouble(System.getProperty("stub.location.lat", "37.4637")),
                Double.parseDouble(System.getProperty("stub.location.lng", "121.4479")), region());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isStarted()) {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
        return 0;
    }
}
