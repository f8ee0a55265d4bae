/*
 * Takes the last known fix, network first and GPS as fallback, reverse-geocodes it in the China
 * locale and stores the first address's locality in cityName. No new fix is requested; with no
 * fix, no address or any exception the field keeps its old value, null until one lookup succeeds.
 */
package com.example.jiaodong.tianqi.classs;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * 由系统最近一次定位取得当前城市名，存入 cityName（取不到时保持原值）
 */
public class LocationUtils {
    /**
     * Shared static result; read it after getCNBylocation returns, as the lookup runs
     * synchronously.
     */
    public static String cityName;

    public static void getCNBylocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location != null) {
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    cityName = addresses.get(0).getLocality();
                }
            }
        } catch (Exception e) {
        }
    }
}
