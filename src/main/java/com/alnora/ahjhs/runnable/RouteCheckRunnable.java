package com.alnora.ahjhs.runnable;

import com.alnora.ahjhs.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs after the user picks a tour route on the guide map: checks the route's objects
 * (tourIds) in the background.
 */
public class RouteCheckRunnable implements Runnable {

    private final int routeId;
    private final String name;
    private final List<Integer> tourIds;

    private RouteCheckRunnable(int routeId, String name, List<Integer> tourIds) {
        this.routeId = routeId;
        this.name = name;
        this.tourIds = tourIds == null ? new ArrayList<Integer>() : new ArrayList<Integer>(tourIds);
    }

    public static void startTask(int routeId, String name, List<Integer> tourIds) {
        MyApp.getCachedThreadPool().execute(new RouteCheckRunnable(routeId, name, tourIds));
    }

    @Override
    public void run() {
        // GAP check the route's objects (tourIds) and fetch whatever data or audio is missing;
        // what the check does is not visible in the code.
    }
}
