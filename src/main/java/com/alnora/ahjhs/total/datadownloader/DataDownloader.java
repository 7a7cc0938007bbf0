package com.alnora.ahjhs.total.datadownloader;

/**
 * Downloads the index data of one tour object in the background. When it is done it must send the
 * global broadcast "DataDownAction" with int extras DataDownActionId, DataDownActionType and
 * DataDownActionDataType = 0; the detail screen waits for it.
 */
public class DataDownloader {
    private static DataDownloader instance;

    private DataDownloader() {
    }

    public static synchronized DataDownloader getInstance() {
        if (instance == null) {
            instance = new DataDownloader();
        }
        return instance;
    }

    public void downloadIndex(int id, int type) {
        // GAP download and store the index data of (id, type) off the UI thread, then broadcast "DataDownAction" (DataDownActionId, DataDownActionType, DataDownActionDataType=0)
    }
}
