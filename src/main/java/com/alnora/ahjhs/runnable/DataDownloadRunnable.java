/*
 * Fetches one object's data on the data-download pool, at most one fetch per (id, type, dataType)
 * at a time. startDownTask records the request and its listeners in the shared running map under
 * its lock, and starts a worker only for the first request. The worker downloads the index file,
 * or the full zip which is then unpacked. It then removes its entry and, on success, broadcasts
 * DataDownAction before calling every collected listener with the same result. joinDownTask adds a
 * check that skips the fetch when the file is already on disk.
 */
package com.alnora.ahjhs.runnable;

import android.content.Intent;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.data.DataDownTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.total.download.UnZipUtil;
import com.alnora.ahjhs.total.network.ConnectServerObject;

import java.io.File;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads and unpacks the data package of one object (id, type) on the data-download pool.
 * When it succeeds it broadcasts "DataDownAction" (extras DataDownActionId, DataDownActionType,
 * DataDownActionDataType) and tells the listeners; a failure only tells the listeners. A second
 * request for a package that is already being fetched just adds its listener.
 */
public class DataDownloadRunnable implements Runnable {

    private static final String TAG = "DataDownloadRunnable";

    /** Callbacks of one request; they may arrive on a worker thread. */
    public interface OnDownloadListener {
        void onDownloadFinish(int id, int type);

        void onDownloadError(int id, int type);
    }

    /**
     * Maps the key of each fetch in progress to the listeners waiting for it. Every read and write
     * holds its own lock. An entry exists from the first request until the worker finishes, even
     * with no listeners, so later calls can tell a fetch is under way.
     */
    private static final Map<String, List<OnDownloadListener>> running =
            new HashMap<String, List<OnDownloadListener>>();

    private final int id;
    private final int type;
    private final int dataType;

    private DataDownloadRunnable(int id, int type, int dataType) {
        this.id = id;
        this.type = type;
        this.dataType = dataType;
    }

    public static void startDownTask(int id, int type, int dataType) {
        startDownTask(id, type, dataType, null);
    }

    /**
     * A repeat request never starts a second worker. It only adds its listener, which then gets
     * the result of the first fetch.
     */
    public static void startDownTask(int id, int type, int dataType, OnDownloadListener listener) {
        String key = key(id, type, dataType);
        synchronized (running) {
            List<OnDownloadListener> listeners = running.get(key);
            if (listeners != null) {
                if (listener != null) {
                    listeners.add(listener);
                }
                return;
            }
            // The list is made even without a listener, so the entry still marks the fetch as
            // running.
            listeners = new ArrayList<OnDownloadListener>();
            if (listener != null) {
                listeners.add(listener);
            }
            running.put(key, listeners);
        }
        // Executed outside the lock, so a slow pool hand-off does not block other callers.
        MyApp.getDataDownThreadPool().execute(new DataDownloadRunnable(id, type, dataType));
    }

    /**
     * Joins a running fetch of the package, or starts one unless its file is already saved. The
     * check and the join share the lock, and a fetch saves its file before it leaves running.
     */
    public static void joinDownTask(int id, int type, int dataType, OnDownloadListener listener) {
        synchronized (running) {
            // If the file exists and nothing is running, the method returns without calling the
            // listener. Callers treat that as already done.
            if (!running.containsKey(key(id, type, dataType)) && new File(DataDownTool.getDataDownPath(id, type, dataType)).isFile()) {
                return;
            }
            // Re-entering the lock inside startDownTask is allowed, because Java monitors are
            // reentrant.
            startDownTask(id, type, dataType, listener);
        }
    }

    private static String key(int id, int type, int dataType) {
        // Joins the three ints with underscores: id 12, type 3, dataType 1 gives "12_3_1".
        return id + "_" + type + "_" + dataType;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            ok = downloadAndUnpack();
        } catch (Exception e) {
            Log.e(TAG, "download " + key(id, type, dataType), e);
            ok = false;
        }
        List<OnDownloadListener> listeners;
        synchronized (running) {
            // The entry is removed before any callback. A request arriving after this starts a
            // fresh fetch, so its listener is not lost.
            listeners = running.remove(key(id, type, dataType));
        }
        if (ok) {
            // The broadcast goes out before the listeners run, and only on success.
            sendDataDownAction(id, type, dataType);
        }
        if (listeners != null) {
            // Listeners run on this worker thread after the lock is released, so a listener can
            // call startDownTask again without blocking.
            for (OnDownloadListener l : listeners) {
                if (ok) {
                    l.onDownloadFinish(id, type);
                } else {
                    l.onDownloadError(id, type);
                }
            }
        }
    }

    public static void sendDataDownAction(int id, int type, int dataType) {
        Intent intent = new Intent("DataDownAction");
        intent.putExtra("DataDownActionId", id);
        intent.putExtra("DataDownActionType", type);
        intent.putExtra("DataDownActionDataType", dataType);
        // Sent through the application context, with no target package or permission.
        MyApp.getInstance().sendBroadcast(intent);
    }

    /**
     * The index (data_type_index) is the object's own data file; the full package is the data zip
     * of the object and everything below it, unpacked as the bundled data.
     */
    private boolean downloadAndUnpack() {
        if (dataType == DataDownTool.data_type_index) {
            // The index goes straight to its final path. Success is whatever the download returns,
            // with no unpacking step.
            return ConnectServerObject.download(ConnectServerObject.BASE_URL + "tour/data/" + type + "_" + id + "/"
                    + DataDownTool.DATA_FILE_INDEX, new File(DataDownTool.getDataDownPath(id, type, dataType)));
        }
        // The zip name is built from type and id, so one object has one temp file.
        File zip = new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH + "data_" + type + "_" + id + ".zip");
        if (!ConnectServerObject.download(ConnectServerObject.BASE_URL + "tour/down?id=" + id + "&type=" + type + "&datatype=1", zip)) {
            return false;
        }
        UnZipUtil.unZipAudioFiles(zip, 1);
        // Success is judged by the object's data directory existing after unzip, not by the unzip
        // call itself.
        return new File(DefinitionAdv.getDataPath(id, type)).isDirectory();
    }
}
