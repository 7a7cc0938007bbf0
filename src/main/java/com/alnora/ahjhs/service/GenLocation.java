/*
 * Runs GPS-only location through an AMap client at one fix a second and hands each good fix to the
 * app. startLocation builds the client and its options the first time and otherwise just restarts
 * it. stopLocation pauses without releasing the client, while clear releases it for good.
 */
package com.alnora.ahjhs.service;

import android.content.Context;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;

/**
 * GPS location through the AMap location SDK (device sensors only, one fix a second). Every fix
 * goes to MyApp.updateViewForGps.
 */
public class GenLocation extends AmapLocationBase {

    private static final String TAG = "GenLocation";
    private static final long INTERVAL_MS = 1000;

    /** False until the first GPS fix has been handled (set by MyApp and TracePointFilter). */
    public static boolean isFirstLocation = false;

    public GenLocation(Context context) {
        super(context, TAG);
    }

    /** Starts GPS fixes; a running client is restarted. */
    public void startLocation() {
        try {
            // Options are set only on a freshly built client; a restart keeps the ones already
            // set, which are always the same here.
            if (openClient()) {
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                option.setOnceLocation(false);
                option.setNeedAddress(false);
                option.setInterval(INTERVAL_MS);
                client.setLocationOption(option);
            }
            client.startLocation();
        } catch (Throwable e) {
            Log.e(TAG, "startLocation", e);
        }
    }

    public void stopLocation() {
        // The client is kept, so a later startLocation resumes without rebuilding it.
        if (client != null) {
            try {
                client.stopLocation();
            } catch (Throwable e) {
                Log.e(TAG, "stopLocation", e);
            }
        }
    }

    /** Stops the fixes and releases the client (app shutdown). */
    public void clear() {
        releaseClient("clear");
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Failed fixes are dropped without a log, unlike in the network location.
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        // MyApp.updateViewForGps compares the detail text with "simulator".
        if (location.getLocationDetail() == null) {
            location.setLocationDetail("");
        }
        MyApp.updateViewForGps(location);
    }
}
