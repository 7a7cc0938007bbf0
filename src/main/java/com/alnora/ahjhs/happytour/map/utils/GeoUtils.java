/*
 * Reads the GPS provider state through the application's LocationManager and reduces every failure
 * to false.
 */
package com.alnora.ahjhs.happytour.map.utils;

import android.content.Context;
import android.location.LocationManager;

import com.alnora.ahjhs.MyApp;

/**
 * Location-system helpers.
 */
public class GeoUtils {

    /**
     * Whether the system GPS provider is switched on. False when the app or the location manager
     * is not available.
     */
    public static boolean gpsIsOpen() {
        MyApp app = MyApp.getInstance();
        if (app == null) {
            return false;
        }
        // Any exception from getting the service or querying the provider is logged and reported
        // as false, so callers never need a try block.
        try {
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return false;
            }
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
