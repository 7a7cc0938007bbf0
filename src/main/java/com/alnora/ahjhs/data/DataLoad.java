/*
 * Turns an object id and type code into a cached tour object. startDataLoad checks the
 * TourDataTool cache and, when the object is missing or only a SubObject reference, reads its
 * local JSON file with Gson; when that fails it queues a download and reports false. The cache
 * check, file read and insert all run under one lock. Linking a route's stops, the broadcast and
 * the fence update run after that lock is released. The city, scene and spot helpers build on
 * startDataLoad, and startDataLoadAsync moves it onto one background thread.
 */
package com.alnora.ahjhs.data;

import android.content.Intent;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.floatwindow.FenceTool;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.runnable.DataDownloadRunnable;
import com.alnora.ahjhs.service.GlobalParam;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads tour data from the local data files (DataDownTool.getDataDownPath) into TourDataTool's
 * caches. Loads run one at a time; a loaded object is cached, so asking again is cheap (the fence
 * asks for every placeholder every few seconds). An object whose file is not on the device is
 * fetched from the server by DataDownloadRunnable, which saves it there and sends "DataDownAction".
 *
 * After a load: broadcast DataLoadAction (extra "DataLoadName"), hand cities and scenes to
 * FenceTool, and release the fence lock (the fence waits for the first tour data). An object
 * already cached is handed to FenceTool again.
 */
public class DataLoad {

    private static final String TAG = "DataLoad";

    /** Broadcast after an object was loaded; String extra "DataLoadName" = its name. */
    public static final String DataLoadAction = "DataLoadAction";

    /**
     * Guards the check-read-insert sequence in startDataLoad, so two callers cannot both miss the
     * cache and add the same object twice.
     */
    private static final Object LOAD_LOCK = new Object();
    /**
     * Created on first use in startDataLoadAsync; it has one thread, so queued loads run one after
     * another in the order they were submitted.
     */
    private static ExecutorService loadExecutor;

    private DataLoad() {
    }

    /** The integer in the text, or 0 when it is none. */
    public static int getIntVal(String text) {
        if (text == null) {
            return 0;
        }
        // Surrounding whitespace is ignored, so " 42 " gives 42; anything else that is not a plain
        // int, such as "4.2" or a value beyond Integer.MAX_VALUE, throws and so gives 0.
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Makes the object available in the cache: true when it already is or was loaded now from its
     * local file; false when the local data is missing, and its index is being fetched. Every data
     * type reads the same file.
     */
    public static boolean startDataLoad(int id, int type, int dataType) {
        // Negative ids and types are rejected before the cache is touched, so no download is
        // started for them.
        if (id < 0 || type < 0) {
            return false;
        }
        // td stays null when the object was already cached; after the lock, that null is the
        // signal to only notify the fence again.
        ITourData td;
        synchronized (LOAD_LOCK) {
            if (isLoaded(id, type)) {
                td = null;
            } else {
                // The file is read while the lock is held, so a concurrent call for the same
                // object waits and then finds it cached.
                td = readTourData(id, type);
                if (td == null) {
                    // A missing or unreadable file starts a fetch of the index data and reports
                    // false; the caller has to ask again once the file is on the device.
                    DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_index);
                    return false;
                }
                // The object is cached before linkRoute and the broadcast run, so nested loads and
                // listeners already find it.
                TourDataTool.addTourData(type, td);
            }
        }
        if (td == null) {
            // Already cached: the cached object goes to the fence again, and the fence lock is
            // released even when this lookup yields null.
            fenceLoadFinish(TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getTourDataId(type, id)));
            return true;
        }
        // Linking runs after the lock is released and calls startDataLoad for every stop, so each
        // stop may be read from its file or queued for download here.
        if (td instanceof RouteDataObject) {
            linkRoute((RouteDataObject) td);
        }
        onTourDataLoaded(td);
        return true;
    }

    /** startDataLoad on a background thread. */
    static void startDataLoadAsync(final int id, final int type, final int dataType) {
        // Created under the class lock, so concurrent first calls still create only one executor.
        synchronized (DataLoad.class) {
            if (loadExecutor == null) {
                loadExecutor = Executors.newSingleThreadExecutor();
            }
        }
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The boolean result is dropped; a caller learns of a successful load from the
                // DataLoadAction broadcast.
                startDataLoad(id, type, dataType);
            }
        });
    }

    private static boolean isLoaded(int id, int type) {
        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getTourDataId(type, id));
        // A SubObject in the cache is only a reference, so it counts as not loaded and the full
        // file is read on the next request.
        return td != null && !(td instanceof SubObject);
    }

    /** The city from the cache, loaded from local data when needed; null when there is none. */
    public static CityObject loadCityObject(int id) {
        // Type 0 is a city. When the load starts a download, this returns null, and the city
        // becomes available on a later call.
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
        // Type 2 is a scene; the flow is the same as in loadCityObject.
        if (startDataLoad(id, 2, 0)) {
            ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getTourDataId(2, id));
            if (td instanceof SceneObject) {
                return (SceneObject) td;
            }
        }
        return null;
    }

    /** A spot's full data is embedded in its parent's file: the spot from the cache. */
    public static SpotPlace loadSpotPlace(int id) {
        ITourData td = TourDataTool.getCompleteTourDataForId(id, 3);
        // Null when the cache gives nothing, or gives something other than a SpotPlace.
        return td instanceof SpotPlace ? (SpotPlace) td : null;
    }

    /**
     * Reads the object's data file (JSON, the Gson form of the class of its type) into a
     * CityObject, CountryObject, SceneObject, SpotPlace or RouteDataObject. Null when the file is
     * missing or unreadable.
     */
    private static ITourData readTourData(int id, int type) {
        // The type codes map to classes as 0 city, 1 country, 2 scene, 3 spot and 13 route; any
        // other code gives no class and so null.
        Class<? extends ITourData> cls = type == 0 ? CityObject.class : type == 1 ? CountryObject.class
                : type == 2 ? SceneObject.class : type == 3 ? SpotPlace.class : type == 13 ? RouteDataObject.class : null;
        File file = new File(DataDownTool.getDataDownPath(id, type, 0));
        if (cls == null || !file.isFile()) {
            return null;
        }
        try {
            // Any exception, a JSON syntax error included, is logged and treated like a missing
            // file, so startDataLoad fetches the data again.
            return new Gson().fromJson(FileUtil.readFileContext(file), cls);
        } catch (Exception e) {
            Log.e(TAG, "unreadable " + file + ": " + e);
            return null;
        }
    }

    /**
     * A route's stops are its SubObject references: loaded objects (or the references) become
     * tourDataList with the spots of each stop, the first and last stops itCityStart and itCityEnd;
     * the route is cached again with them.
     */
    private static void linkRoute(RouteDataObject route) {
        List<ITourData> list = new ArrayList<ITourData>();
        // Stops are handled in list order. With stops A, B, C, itCityStart becomes A because it is
        // set only while still null, and itCityEnd ends as C because every stop overwrites it.
        for (SubObject sub : route.subObjectList) {
            // Each stop is loaded synchronously, possibly starting a download; a stop that is not
            // available yet stays in the list as its SubObject reference.
            ITourData td = startDataLoad(sub.complex_id, sub.object_type_id, 0)
                    ? TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, sub.getTourId()) : sub;
            route.itCityEnd = td;
            if (route.itCityStart == null) {
                route.itCityStart = td;
            }
            list.add(td);
            // A scene or city is followed directly by its spots, so the list reads: stop, its
            // spots, next stop.
            if (td instanceof SceneObject) {
                list.addAll(((SceneObject) td).getAllSpotList());
            } else if (td instanceof CityObject) {
                list.addAll(((CityObject) td).getAllSpotList());
            }
        }
        route.tourDataList = list;
        // Added to the cache again under type 13 once tourDataList is set.
        TourDataTool.addTourData(13, route);
    }

    /** Tells the app that an object is now in the cache. */
    private static void onTourDataLoaded(ITourData td) {
        // A failed broadcast is only logged, so the fence update below still runs.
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
        // GlobalParam is only asked for when the application instance exists.
        GlobalParam gp = MyApp.getInstance() == null ? null : GlobalParam.getInstance();
        if (gp != null && td.getId() == gp.getAppMainSceneId() && td.getTourType() == gp.getAppMainSceneType()) {
            // The spots the user added on site join the main object.
            gp.readOnsiteData();
        }
        fenceLoadFinish(td);
    }

    private static void fenceLoadFinish(ITourData td) {
        // Only cities and scenes are handed to FenceTool; the fence lock is released for every
        // object, null included.
        if (td instanceof CityObject) {
            FenceTool.cityLoadFinish((CityObject) td);
        } else if (td instanceof SceneObject) {
            FenceTool.sceneLoadFinish((SceneObject) td);
        }
        FenceTool.setFenceLock(false);
    }
}
