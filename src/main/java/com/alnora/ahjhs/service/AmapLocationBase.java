/*
 * Holds the one AMap location client that GPS and network location each own, with its creation and
 * teardown. A subclass calls openClient before setting options and starting, and releaseClient
 * when done. The client reports back through the subclass's onLocationChanged, because this object
 * is registered as its listener.
 */
package com.alnora.ahjhs.service;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * What the AMap location users (GenLocation for GPS, AmapWifiLocation for the network) share:
 * the application context, the location client that reports to them, and its start and release.
 */
abstract class AmapLocationBase implements AMapLocationListener {

    private final String tag;

    protected final Context context;
    protected AMapLocationClient client = null;

    AmapLocationBase(Context context, String tag) {
        this.tag = tag;
        // The application context is used when there is one, otherwise the context passed in.
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /**
     * Without a client, makes one (the privacy flags declared first) that reports to this object
     * and returns true; else stops the running client for a restart and returns false.
     */
    boolean openClient() throws Exception {
        if (client == null) {
            // The privacy flags are declared before the client is built.
            AmapWifiLocation.ensurePrivacy(context);
            client = new AMapLocationClient(context);
            client.setLocationListener(this);
            return true;
        }
        // The existing client keeps its listener and is only stopped, so the caller can set
        // options and start it again.
        client.stopLocation();
        return false;
    }

    /** Stops the fixes and releases the client; a failure is logged under what. */
    void releaseClient(String what) {
        if (client != null) {
            try {
                client.stopLocation();
                client.unRegisterLocationListener(this);
                client.onDestroy();
            } catch (Throwable e) {
                Log.e(tag, what, e);
            }
            // Cleared even when the release threw, so the next openClient builds a fresh client.
            client = null;
        }
    }
}
