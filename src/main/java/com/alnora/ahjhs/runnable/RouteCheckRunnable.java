/*
 * Checks, on a pooled background thread, which stops of a chosen route cannot be loaded from local
 * data and queues a full download for each. startTask copies the stop list and hands a new
 * instance to MyApp's cached thread pool. run then walks the copy in order, splitting each tourId
 * into its type and id.
 */
package com.alnora.ahjhs.runnable;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.data.DataLoad;
import com.alnora.ahjhs.data.TourDataTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs after the user picks a tour route on the guide map: the route's stops (tourIds) whose data
 * is not on the device get their data package downloaded, in the background.
 */
public class RouteCheckRunnable implements Runnable {

    private final int routeId;
    private final String name;
    private final List<Integer> tourIds;

    private RouteCheckRunnable(int routeId, String name, List<Integer> tourIds) {
        this.routeId = routeId;
        this.name = name;
        // The copy keeps later changes to the caller's list out of the background loop; null
        // becomes an empty list, so run then does nothing.
        this.tourIds = tourIds == null ? new ArrayList<Integer>() : new ArrayList<Integer>(tourIds);
    }

    public static void startTask(int routeId, String name, List<Integer> tourIds) {
        MyApp.getCachedThreadPool().execute(new RouteCheckRunnable(routeId, name, tourIds));
    }

    @Override
    public void run() {
        for (int tourId : tourIds) {
            int type = TourDataTool.getTypeForTourId(tourId);
            int id = TourDataTool.getIdForTourId(tourId);
            // Only the index data is tried; false means it could not be loaded, and then the whole
            // zip of that object is fetched after the log line is written.
            if (!DataLoad.startDataLoad(id, type, DataDownTool.data_type_index)) {
                MyApp.saveLog("route " + routeId + " " + name + ": fetching " + type + "_" + id, "RouteCheck.log");
                DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);
            }
        }
    }
}
