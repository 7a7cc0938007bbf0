/*
 * Starts one background lookup at a time that sends the rough position to the server and stores
 * the country and city ids it returns in FenceTool. startDownTask sets the class-locked isRunning
 * flag before handing the work to the cached pool. run always clears the flag when it ends, so the
 * next call can start a new lookup.
 */
package com.alnora.ahjhs.runnable;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.floatwindow.FenceTool;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * World mode: asks the server which country and city contain the rough position and hands them
 * to FenceTool (setLastCountryId / setLastCityId; -1 = none). Only one lookup runs at a time.
 */
public class GetLastCityInfoRunnable implements Runnable {

    /**
     * Guarded by the class lock in both places it is read or written. Extra calls while it is set
     * are dropped, with no queueing.
     */
    private static boolean isRunning = false;

    private GetLastCityInfoRunnable() {
    }

    public static void startDownTask() {
        synchronized (GetLastCityInfoRunnable.class) {
            if (isRunning) {
                return;
            }
            isRunning = true;
        }
        MyApp.getCachedThreadPool().execute(new GetLastCityInfoRunnable());
    }

    @Override
    public void run() {
        try {
            GeoCoordinate c = GlobalParam.getInstance().getLocationRough();
            // Coordinates go into the query as Java's default double text, e.g.
            // lat=39.9&lng=116.4.
            IOStatusObject io = ConnectServerObject.get("tour/city?lat=" + c.getLatitude() + "&lng=" + c.getLongitude());
            // On any other status the ids already in FenceTool are left unchanged.
            if (io.getStatus() == IOStatusObject.STATUS_SUCCESS) {
                JSONObject o = new JSONObject(io.getRaw());
                FenceTool.setLastCountryId(o.getInt("country_id"));
                // If "city_id" is missing, the country id is already set when the JSONException is
                // thrown.
                FenceTool.setLastCityId(o.getInt("city_id"));
            }
        } catch (JSONException e) {
            MyApp.saveLog("GetLastCityInfoRunnable " + e, "FenceTool.log");
        } finally {
            synchronized (GetLastCityInfoRunnable.class) {
                // In finally, so the flag is cleared even when run throws. Otherwise no later
                // lookup could start.
                isRunning = false;
            }
        }
    }
}
