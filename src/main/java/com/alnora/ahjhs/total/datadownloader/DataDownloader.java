/*
 * Starts the background fetch of a tour object's index data through one shared instance.
 * DataDownloadRunnable does the fetch itself, and this class sends the DataDownAction broadcast
 * when the fetch fails.
 */
package com.alnora.ahjhs.total.datadownloader;

import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.runnable.DataDownloadRunnable;

/**
 * Downloads the index data of one tour object in the background. When it is done it must send the
 * global broadcast "DataDownAction" with int extras DataDownActionId, DataDownActionType and
 * DataDownActionDataType = 0; the detail screen waits for it.
 */
public class DataDownloader {
    private static DataDownloader instance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private DataDownloader() {
    }

    /**
     * Synchronized, so two threads making the first call at the same time still share a single
     * instance.
     */
    public static synchronized DataDownloader getInstance() {
        if (instance == null) {
            instance = new DataDownloader();
        }
        return instance;
    }

    /** A failed download broadcasts too, so the waiting screen can stop. */
    public void downloadIndex(int id, int type) {
        // DataLoad.startDataLoad has just asked for it: a fetch still running is joined, one
        // already done has saved the index and sent DataDownAction, so it is not fetched again.
        DataDownloadRunnable.joinDownTask(id, type, DataDownTool.data_type_index, new DataDownloadRunnable.OnDownloadListener() {
            @Override
            public void onDownloadFinish(int id, int type) {
            }

            // The id and type handed back by the listener shadow the method's own parameters, and
            // they identify the object in the broadcast.
            @Override
            public void onDownloadError(int id, int type) {
                DataDownloadRunnable.sendDataDownAction(id, type, DataDownTool.data_type_index);
            }
        });
    }
}
