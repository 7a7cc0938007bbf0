package com.alnora.ahjhs.runnable;

import com.alnora.ahjhs.MyApp;

/**
 * World mode: finds the country and city the user is in and hands them to FenceTool
 * (setLastCountryId / setLastCityId). Only one lookup runs at a time.
 */
public class GetLastCityInfoRunnable implements Runnable {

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
            // GAP ask the server which country and city contain the current position
            // (GlobalParam.getLocationRough) and pass the ids to FenceTool.setLastCountryId and
            // FenceTool.setLastCityId; the request is not visible in the code.
        } finally {
            synchronized (GetLastCityInfoRunnable.class) {
                isRunning = false;
            }
        }
    }
}
