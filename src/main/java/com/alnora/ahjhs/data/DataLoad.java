package com.alnora.ahjhs.data;

import android.content.Intent;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.floatwindow.FenceTool;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads tour data from the local data files (DataDownTool.getDataDownPath) into TourDataTool's
 * caches. Loads run one at a time; a loaded object is cached, so asking again is cheap (the fence
 * asks for every placeholder every few seconds). Nothing is downloaded here: callers start
 * DataDownloadRunnable / DataDownloader when a load reports false.
 *
 * After a load: broadcast DataLoadAction (extra "DataLoadName"), hand cities and scenes to
 * FenceTool, and release the fence lock (the fence waits for the first tour data).
 */
public class DataLoad {

    private static final String TAG = "DataLoad";

    /** Broadcast after an object was loaded; String extra "DataLoadName" = its name. */
    public static final String DataLoadAction = "DataLoadAction";

    private static final Object LOAD_LOCK = new Object();
    /** Highest data type loaded per tour id. */
    private static final Map<Integer, Integer> loadedDataType = new ConcurrentHashMap<Integer, Integer>();
    private static ExecutorService loadExecutor;

    private DataLoad() {
    }

    /** The integer in the text, or 0 when it is none. */
    public static int getIntVal(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Makes the object available in the cache: true when it already is (with at least this data
     * type) or was loaded now from its local file; false when the local data is missing.
     */
    public static boolean startDataLoad(int id, int type, int dataType) {
        if (id < 0 || type < 0) {
            return false;
        }
        if (isLoaded(id, type, dataType)) {
            return true;
        }
        ITourData td;
        int loadedType;
        synchronized (LOAD_LOCK) {
            if (isLoaded(id, type, dataType)) {
                return true;
            }
            loadedType = dataType;
            td = null;
            if (dataType != DataDownTool.data_type_all_zip
                    && new File(DataDownTool.getDataDownPath(id, type, DataDownTool.data_type_all_zip)).exists()) {
                // The full package holds the index too.
                td = readTourData(id, type, DataDownTool.data_type_all_zip);
                loadedType = DataDownTool.data_type_all_zip;
            }
            if (td == null && new File(DataDownTool.getDataDownPath(id, type, dataType)).exists()) {
                td = readTourData(id, type, dataType);
                loadedType = dataType;
            }
            if (td == null) {
                return false;
            }
            TourDataTool.addTourData(type, td);
            loadedDataType.put(td.getTourId(), loadedType);
        }
        onTourDataLoaded(td);
        return true;
    }

    /** startDataLoad on a background thread. */
    static void startDataLoadAsync(final int id, final int type, final int dataType) {
        synchronized (DataLoad.class) {
            if (loadExecutor == null) {
                loadExecutor = Executors.newSingleThreadExecutor();
            }
        }
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                startDataLoad(id, type, dataType);
            }
        });
    }

    private static boolean isLoaded(int id, int type, int dataType) {
        int tourId = TourDataTool.getTourDataId(type, id);
        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourId);
        if (td == null || td instanceof SubObject) {
            return false;
        }
        if (dataType != DataDownTool.data_type_all_zip) {
            return true;
        }
        Integer loaded = loadedDataType.get(tourId);
        return loaded != null && loaded == DataDownTool.data_type_all_zip;
    }

    /** The city from the cache, loaded from local data when needed; null when there is none. */
    public static CityObject loadCityObject(int id) {
        if (startDataLoad(id, 0, 0)) {
            ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getTourDataId(0, id));
            if (td instanceof CityObject) {
                return (CityObject) td;
            }
        }
        return null;
    }

    /** The scene from the cache, loaded from local data when needed; null when there is none. */
    public static SceneObject loadSceneObject(int id) {
        if (startDataLoad(id, 2, 0)) {
            ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getTourDataId(2, id));
            if (td instanceof SceneObject) {
                return (SceneObject) td;
            }
        }
        return null;
    }

    /**
     * The full data of a spot, read from its full data file (the cache keeps the partial spot
     * until the caller adds this one); null when the file is missing or unreadable.
     */
    public static SpotPlace loadSpotPlace(int id) {
        if (!new File(DataDownTool.getDataDownPath(id, 3, DataDownTool.data_type_all_zip)).exists()) {
            return null;
        }
        ITourData td;
        synchronized (LOAD_LOCK) {
            td = readTourData(id, 3, DataDownTool.data_type_all_zip);
        }
        if (td instanceof SpotPlace) {
            SpotPlace sp = (SpotPlace) td;
            sp.isDelayedLoad = false;
            loadedDataType.put(sp.getTourId(), DataDownTool.data_type_all_zip);
            return sp;
        }
        return null;
    }

    /**
     * Reads and parses the object's data file of this data type into a CityObject, CountryObject,
     * SceneObject, SpotPlace or RouteDataObject with its children (SubObject references for
     * cities and scenes not in the file, spots with isDelayedLoad when only their basic data is
     * there). Null when the file cannot be read.
     */
    private static ITourData readTourData(int id, int type, int dataType) {
        String path = DataDownTool.getDataDownPath(id, type, dataType);
        Log.v(TAG, "readTourData " + path);
        // GAP parse the tour-data file at path (format decided with the data package) into the
        // object of this type, filling the ITourData fields and the child lists.
        return null;
    }

    /** Tells the app that an object is now in the cache. */
    private static void onTourDataLoaded(ITourData td) {
        try {
            MyApp app = MyApp.getInstance();
            if (app != null) {
                Intent intent = new Intent(DataLoadAction);
                intent.putExtra("DataLoadName", td.getTourName());
                app.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "broadcast failed " + e);
        }
        if (td instanceof CityObject) {
            FenceTool.cityLoadFinish((CityObject) td);
        } else if (td instanceof SceneObject) {
            FenceTool.sceneLoadFinish((SceneObject) td);
        }
        FenceTool.setFenceLock(false);
    }
}
