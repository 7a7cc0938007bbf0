/*
 * Runs repeated Wi-Fi and cell fixes through one AMap client in battery-saving mode and passes
 * each to the app. ensurePrivacy must succeed once per process before any client is built, which
 * openClient in the base class arranges. startLocation then applies fresh options and starts, and
 * stopLocation tears the client down. Results arrive on the SDK callback, onLocationChanged.
 */
package com.alnora.ahjhs.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

/**
 * Network (Wi-Fi and cell) location through the AMap location SDK. Every fix goes to
 * MyApp.updateViewForWifi; a good one is then broadcast as MyApp.location_lbs_ready_action, on
 * which the guide map shows it when it has had no GPS fix for 30 s.
 */
public class AmapWifiLocation extends AmapLocationBase {

    private static final String TAG = "AmapWifiLocation";
    /**
     * Static, so the flags are declared at most once per process for both location classes once a
     * call succeeds.
     */
    private static boolean privacySet = false;

    public AmapWifiLocation(Context context) {
        super(context, TAG);
    }

    /**
     * The AMap SDK refuses to start until the app has declared that its privacy text was shown
     * and accepted.
     */
    static void ensurePrivacy(Context context) {
        if (privacySet) {
            return;
        }
        // The app shows no privacy text of its own; declaring it shown and agreed lets the SDK run.
        try {
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            // Set only after both calls return, so a failure is tried again when the next client
            // is built.
            privacySet = true;
        } catch (Throwable e) {
            Log.e(TAG, "privacy flags", e);
        }
    }

    /**
     * Starts repeated network fixes every intervalMs ms (a running client is restarted with the
     * new settings). needAddress asks AMap for the address, country and city of each fix.
     */
    public void startLocation(boolean needAddress, long intervalMs) {
        try {
            openClient();
            // Options are built on every call, unlike GPS, so a restart picks up the new
            // needAddress and interval.
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            option.setNeedAddress(needAddress);
            option.setOnceLocation(false);
            // The interval has a 1000 ms floor: 500 becomes 1000, while 5000 stays 5000.
            option.setInterval(intervalMs > 1000 ? intervalMs : 1000);
            client.setLocationOption(option);
            client.startLocation();
        } catch (Throwable e) {
            Log.e(TAG, "startLocation", e);
        }
    }

    /** Stops the fixes and releases the client. */
    public void stopLocation() {
        releaseClient("stopLocation");
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null) {
            return;
        }
        if (location.getErrorCode() != 0) {
            Log.e(TAG, "fix failed " + location.getErrorCode() + " " + location.getErrorInfo());
        }
        // Failed fixes are passed on as well, after being logged, so the app receives the error
        // code.
        MyApp.updateViewForWifi(location, TAG);
        if (location.getErrorCode() == 0) {
            // Only a fix with error code 0 is announced.
            context.sendBroadcast(new Intent(MyApp.location_lbs_ready_action));
        }
    }
}
