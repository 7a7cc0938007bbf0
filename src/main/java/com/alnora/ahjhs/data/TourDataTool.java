/*
 * Static registry of the loaded tour data. addTourData files each object under its combined tour
 * id and, for a loaded parent, also its references, spots and explore spots. The lookups search
 * those maps in a fixed order: loaded, then explore, then reference. getCompleteTourDataForId
 * calls DataLoad when only a reference or nothing is cached. The audio helpers use loaded objects
 * to name local files, check downloads and map a player address back to an audio. The last
 * selected object is kept in memory, and the last known location in SharedPreferences, read lazily
 * once.
 */
package com.alnora.ahjhs.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.total.model.DownloadDataPackageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The caches of loaded tour data and the helpers around them.
 *
 * Caches are keyed by the combined tour id (getTourDataId):
 * <ul>
 * <li>allSpotCacheList: every fully loaded object (cities, countries, scenes, spots, routes),
 * including the spots of loaded cities and scenes;</li>
 * <li>allCountryCacheList: the countries (also in allSpotCacheList);</li>
 * <li>allExploreCacheList: explore spots (not confirmed yet);</li>
 * <li>the SubObject references of loaded parents (getSubObjectForId).</li>
 * </ul>
 * The two-argument getTourDataForId looks in the given cache only; the three-argument one falls
 * back to the SubObject reference when the object itself is not loaded.
 *
 * Tour ids: city 10000+id, country 5000+id, continent 1000+id, scene 100000+id, spot 200000+id,
 * route 300000+id (ids of each type must stay below the next range).
 */
public class TourDataTool {

    private static final String TAG = "TourDataTool";
    private static final String PREFS = "tourdatatool";

    /**
     * ConcurrentHashMap rejects null keys and values, which is why addTourData checks td before
     * putting.
     */
    public static final Map<Integer, ITourData> allSpotCacheList = new ConcurrentHashMap<Integer, ITourData>();
    public static final Map<Integer, ITourData> allExploreCacheList = new ConcurrentHashMap<Integer, ITourData>();
    public static final Map<Integer, ITourData> allCountryCacheList = new ConcurrentHashMap<Integer, ITourData>();
    /**
     * Private, so references enter only through addTourData and are read by getSubObjectForId and
     * the fallbacks below.
     */
    private static final Map<Integer, SubObject> subObjectCacheList = new ConcurrentHashMap<Integer, SubObject>();

    /** The home-page lists last given to initRecommendData. */
    private static List<Object> recommendData = new ArrayList<Object>();

    /**
     * Kept in memory only, so it is -1 again after each start, unlike the last known location.
     */
    private static int lastSelectedSpotId = -1;
    private static int lastSelectedSpotType = -1;

    private static int lastKnownLocationId = -1;
    private static int lastKnownLocationType = -1;
    /**
     * Whether the fields above hold the stored values; set by the first successful read or by any
     * setLocalIdAndType call.
     */
    private static boolean lastKnownRead = false;

    /** Margin in metres around a route line for getRouteArea(List). */
    private static final double ROUTE_AREA_MARGIN = 200;

    private TourDataTool() {
    }

    // ------------------------------------------------------------------ tour ids

    /** The combined id of (type, id), unique across types; -1 for an unknown type. */
    public static int getTourDataId(int type, int id) {
        // Example: getTourDataId(3, 42) gives 200042 and getTourDataId(100, 7) gives 1007. The
        // ranges stay apart only while each type's ids are below the gap to the next base; for
        // countries that means ids below 5000 (10000 - 5000).
        switch (type) {
            case 0:
                return 10000 + id;
            case 1:
                return 5000 + id;
            case 2:
                return 100000 + id;
            case 3:
                return 200000 + id;
            case 13:
                return 300000 + id;
            case 100:
                return 1000 + id;
            default:
                return -1;
        }
    }

    /** The type code of a combined id, -1 when it is none. */
    public static int getTypeForTourId(int tourId) {
        // Checked from the highest base down, so each id falls into the first range whose base it
        // reaches. 200042 gives 3, and anything below 1000 gives -1.
        if (tourId >= 300000) {
            return 13;
        } else if (tourId >= 200000) {
            return 3;
        } else if (tourId >= 100000) {
            return 2;
        } else if (tourId >= 10000) {
            return 0;
        } else if (tourId >= 5000) {
            return 1;
        } else if (tourId >= 1000) {
            return 100;
        }
        return -1;
    }

    /** The id within its type of a combined id. */
    public static int getIdForTourId(int tourId) {
        int type = getTypeForTourId(tourId);
        if (type < 0) {
            return -1;
        }
        // Subtracts the type's base: 200042 - getTourDataId(3, 0) = 42.
        return tourId - getTourDataId(type, 0);
    }

    // ------------------------------------------------------------------ lookups

    public static ITourData getTourDataForId(Map<Integer, ITourData> cache, int tourId) {
        if (cache == null) {
            return null;
        }
        return cache.get(tourId);
    }

    /**
     * The object of (id, type) in the cache; for allSpotCacheList, the SubObject reference when
     * the object itself is not loaded.
     */
    public static ITourData getTourDataForId(Map<Integer, ITourData> cache, int id, int type) {
        int tourId = getTourDataId(type, id);
        ITourData td = getTourDataForId(cache, tourId);
        // The fallback applies only to allSpotCacheList, compared by identity; any other map gives
        // just its own entry.
        if (td == null && cache == allSpotCacheList) {
            td = subObjectCacheList.get(tourId);
        }
        return td;
    }

    /** Any cached form of the object: loaded, explore spot or reference. */
    public static ITourData getTourDataCacheForId(int tourId) {
        // The order matters: a loaded object hides an explore spot with the same tour id, and
        // either one hides a reference.
        ITourData td = allSpotCacheList.get(tourId);
        if (td == null) {
            td = allExploreCacheList.get(tourId);
        }
        if (td == null) {
            td = subObjectCacheList.get(tourId);
        }
        return td;
    }

    /**
     * Returns only references registered by addTourData; loaded objects are not looked up here.
     */
    public static SubObject getSubObjectForId(int tourId) {
        return subObjectCacheList.get(tourId);
    }

    /** The fully loaded object, loading it from local data when needed; null when unavailable. */
    public static ITourData getCompleteTourDataForId(int tourId) {
        ITourData td = allSpotCacheList.get(tourId);
        // A cached reference does not count as loaded and leads to a load, as an empty slot does.
        if (td != null && !(td instanceof SubObject)) {
            return td;
        }
        int type = getTypeForTourId(tourId);
        int id = getIdForTourId(tourId);
        // getIdForTourId gives -1 whenever the type is unknown, so tour ids below 1000 stop here.
        if (type < 0 || id < 0) {
            return null;
        }
        // The load result is only a boolean, so on success the object is read back from the cache.
        if (DataLoad.startDataLoad(id, type, 0)) {
            return allSpotCacheList.get(tourId);
        }
        return null;
    }

    public static ITourData getCompleteTourDataForId(int id, int type) {
        int tourId = getTourDataId(type, id);
        // An unknown type gives -1 here, so it never reaches the range lookup.
        if (tourId < 0 || id < 0) {
            return null;
        }
        return getCompleteTourDataForId(tourId);
    }

    /** The parent of the object: loaded when possible, else its reference; null when unknown. */
    public static ITourData getParentTourData(ITourData td) {
        // A negative parent id or type means there is no parent.
        if (td == null || td.getParentId() < 0 || td.getParentType() < 0) {
            return null;
        }
        ITourData parent = getCompleteTourDataForId(td.getParentId(), td.getParentType());
        if (parent == null) {
            // When no full load is possible, whatever the cache holds for the parent, such as its
            // reference, is used instead.
            parent = getTourDataForId(allSpotCacheList, td.getParentId(), td.getParentType());
        }
        return parent;
    }

    /** The city the object is (type 0) or lies in, going up its parents; null when none. */
    public static ITourData getRelatedCity(int id, int type) {
        ITourData td = getCompleteTourDataForId(id, type);
        if (td == null) {
            td = getTourDataForId(allSpotCacheList, id, type);
        }
        // At most eight steps, so a parent chain that loops back cannot run forever; a city
        // farther up is not found.
        for (int depth = 0; td != null && depth < 8; depth++) {
            if (td.getTourType() == 0) {
                return td;
            }
            td = getParentTourData(td);
        }
        return null;
    }

    // ------------------------------------------------------------------ adding

    /**
     * Puts an object into the caches (replacing the one with the same tour id). kind is the
     * object's type code, or 8 for a spot added or completed while the app runs; every kind goes
     * to the same caches. A loaded city, scene, country or route also registers its children:
     * sub-object references, spots (a fully loaded spot already cached is kept) and explore spots.
     */
    public static void addTourData(int kind, ITourData td) {
        if (td == null) {
            return;
        }
        int tourId = td.getTourId();
        if (tourId < 0) {
            Log.e(TAG, "addTourData: no tour id for " + td);
            return;
        }
        // References go only to their own map. They therefore never replace a loaded object in
        // allSpotCacheList, and they return before any children are registered.
        if (td instanceof SubObject) {
            subObjectCacheList.put(tourId, (SubObject) td);
            return;
        }
        allSpotCacheList.put(tourId, td);
        // Loading an object removes any explore entry under the same tour id, so the two caches do
        // not both hold it at this point.
        allExploreCacheList.remove(tourId);
        if (td instanceof CountryObject) {
            // Countries go into both maps, so getContinentAllGeoCoordinate can scan the countries
            // alone.
            allCountryCacheList.put(tourId, td);
            registerSubObjects(((CountryObject) td).subObjectList);
        } else if (td instanceof CityObject) {
            CityObject city = (CityObject) td;
            registerSubObjects(city.subObjectList);
            // getAllSpotList includes the on-site spots, so they are cached like the confirmed
            // ones.
            registerSpots(city.getAllSpotList());
            registerExploreSpots(city.getAllExploreSpotList());
        } else if (td instanceof SceneObject) {
            SceneObject scene = (SceneObject) td;
            registerSubObjects(scene.subObjectList);
            registerSpots(scene.getAllSpotList());
            registerExploreSpots(scene.getAllExploreSpotList());
        } else if (td instanceof RouteDataObject) {
            // Route children already cached are kept, so a route never replaces a fully loaded
            // object with its own copy.
            for (ITourData child : ((RouteDataObject) td).getAllITourData()) {
                if (child instanceof SubObject) {
                    subObjectCacheList.put(child.getTourId(), (SubObject) child);
                } else if (child != null && !allSpotCacheList.containsKey(child.getTourId())) {
                    allSpotCacheList.put(child.getTourId(), child);
                }
            }
        }
    }

    private static void registerSubObjects(List<SubObject> list) {
        if (list == null) {
            return;
        }
        for (SubObject sub : list) {
            // A reference without a valid tour id is skipped rather than stored under -1.
            if (sub != null && sub.getTourId() >= 0) {
                subObjectCacheList.put(sub.getTourId(), sub);
            }
        }
    }

    private static void registerSpots(List<SpotPlace> list) {
        for (SpotPlace sp : list) {
            if (sp == null) {
                continue;
            }
            ITourData old = allSpotCacheList.get(sp.getTourId());
            // Example: a spot cached with full data (isDelayedLoad false) is not replaced when its
            // parent is reloaded with the list-only version (isDelayedLoad true). Every other
            // combination overwrites.
            if (old instanceof SpotPlace && sp.isDelayedLoad && !((SpotPlace) old).isDelayedLoad) {
                continue;
            }
            allSpotCacheList.put(sp.getTourId(), sp);
        }
    }

    private static void registerExploreSpots(List<SpotPlace> list) {
        for (SpotPlace sp : list) {
            if (sp != null) {
                allExploreCacheList.put(sp.getTourId(), sp);
            }
        }
    }

    /**
     * Keeps the home-page lists (MainActivityDataReturn.getLists) for the home screen
     * (MyApp.indexObjectList) and caches the tour objects they hold.
     */
    public static void initRecommendData(List<Object> lists) {
        // The given list itself is kept and shared with MyApp.indexObjectList, not copied; null
        // becomes an empty list.
        recommendData = lists == null ? new ArrayList<Object>() : lists;
        try {
            MyApp app = MyApp.getInstance();
            if (app != null) {
                app.indexObjectList = recommendData;
            }
        } catch (Exception e) {
            Log.e(TAG, "initRecommendData " + e);
        }
        for (Object slot : recommendData) {
            if (slot instanceof List) {
                for (Object item : (List<?>) slot) {
                    if (item instanceof ITourData) {
                        ITourData td = (ITourData) item;
                        // Items already cached in any form are skipped, so a home-page copy never
                        // replaces a loaded object, an explore spot or a reference.
                        if (getTourDataCacheForId(td.getTourId()) == null) {
                            addTourData(td.getTourType(), td);
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ selection and location

    public static void setLast_select_spot(int id, int type, String from) {
        // from is only logged.
        Log.v(TAG, "setLast_select_spot " + type + "_" + id + " from " + from);
        lastSelectedSpotId = id;
        lastSelectedSpotType = type;
    }

    public static int getLastSelectedSpotId() {
        return lastSelectedSpotId;
    }

    public static int getLastSelectedSpotType() {
        return lastSelectedSpotType;
    }

    /** Remembers the object (city or country) where the user is; kept across restarts. */
    public static void setLocalIdAndType(int id, int type) {
        lastKnownLocationId = id;
        lastKnownLocationType = type;
        // Marking the values as read keeps readLastKnown from later overwriting them with what is
        // stored.
        lastKnownRead = true;
        try {
            MyApp app = MyApp.getInstance();
            if (app != null) {
                SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                // apply writes asynchronously, so right afterwards the in-memory fields are the
                // ones to read.
                sp.edit().putInt("lastKnownId", id).putInt("lastKnownType", type).apply();
            }
        } catch (Exception e) {
            Log.e(TAG, "setLocalIdAndType " + e);
        }
    }

    private static void readLastKnown() {
        if (lastKnownRead) {
            return;
        }
        try {
            MyApp app = MyApp.getInstance();
            // With no app instance yet, lastKnownRead stays false, the getters return -1, and the
            // next call tries again.
            if (app != null) {
                SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                lastKnownLocationId = sp.getInt("lastKnownId", -1);
                lastKnownLocationType = sp.getInt("lastKnownType", -1);
                lastKnownRead = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "readLastKnown " + e);
        }
    }

    public static int getLastKnownLocationId() {
        readLastKnown();
        return lastKnownLocationId;
    }

    public static int getLastKnownLocationObjectType() {
        readLastKnown();
        return lastKnownLocationType;
    }

    /** Whether the object lies within range metres of the user's rough position. */
    public static boolean isTourDataFenceRange(ITourData td, int range) {
        if (td == null) {
            return false;
        }
        double[] pos = ITourData.currentPosition();
        // No known position counts as out of range, unlike SubObject.getNearbyObjectList.
        if (pos == null) {
            return false;
        }
        return td.isWithin(pos[0], pos[1], range);
    }

    // ------------------------------------------------------------------ list rows

    public static CityOrCountryVoiceJSONObject getCityOrCountryVoiceJSONObject(ITourData td) {
        if (td == null) {
            // A null object gives a default-constructed row, never null.
            return new CityOrCountryVoiceJSONObject();
        }
        return new CityOrCountryVoiceJSONObject(td.getId(), td.getTourType(), td.getTourName(), td.getThumbName());
    }

    /** The row of the audio-guide screens for the object. */
    public static DownloadDataPackageObject getDownloadDataPackageObject(ITourData td) {
        DownloadDataPackageObject obj = new DownloadDataPackageObject();
        if (td == null) {
            return obj;
        }
        obj.id = td.getId();
        obj.type = td.getTourType();
        obj.name = td.getTourName();
        obj.thumb_file_md5 = td.getThumbName();
        // A null md5 becomes "", so the row never carries null there.
        obj.audio_file_md5 = td.audio_file_md5 == null ? "" : td.audio_file_md5;
        obj.complex_num = td.getComplexNum();
        // A spot reports its own audio as 0 or 1. Other objects use getTrueVoiceNum, which for a
        // scene (a SpotListObject) also counts its spots.
        obj.audio_num = td.getTourType() == 3 ? (td.isAudioFlag() ? 1 : 0) : td.getTrueVoiceNum();
        obj.score = td.getTourScore();
        // Scenes and spots get style 2; every other type gets 1.
        obj.ActivityStyleType = (td.getTourType() == 2 || td.getTourType() == 3) ? 2 : 1;
        return obj;
    }

    /** As getDownloadDataPackageObject, with a leading city name removed from the name. */
    public static DownloadDataPackageObject getDownloadDataPackageObjectNoCityName(ITourData td) {
        DownloadDataPackageObject obj = getDownloadDataPackageObject(td);
        if (td == null || td.getTourType() == 0 || obj.name == null) {
            return obj;
        }
        // Only a city parent already in allSpotCacheList, loaded or as a reference, is used;
        // nothing is loaded here.
        ITourData city = td.getParentType() == 0
                ? getTourDataForId(allSpotCacheList, td.getParentId(), 0) : null;
        if (city != null) {
            String cityName = city.getTourName();
            // Example: city "Oldtown" and name "Oldtown - Harbour" leave " - Harbour", and the
            // loop strips the leading space, dash and space to give "Harbour". A name equal to the
            // city name, or one with nothing after the separators, is left unchanged.
            if (!cityName.isEmpty() && obj.name.startsWith(cityName) && obj.name.length() > cityName.length()) {
                String rest = obj.name.substring(cityName.length());
                while (!rest.isEmpty() && "-·_ ".indexOf(rest.charAt(0)) >= 0) {
                    rest = rest.substring(1);
                }
                if (!rest.isEmpty()) {
                    obj.name = rest;
                }
            }
        }
        return obj;
    }

    // ------------------------------------------------------------------ audio files

    /** Local file of an object's audio: named by its md5, or type_id when it has none. */
    static String getLocalAudioFile(String md5, int id, int type) {
        if (md5 != null && !md5.isEmpty()) {
            return DefinitionAdv.getAudioPath() + md5;
        }
        // Example: no md5, id 7 and type 2 give the audio folder plus "2_7".
        return DefinitionAdv.getAudioPath() + type + "_" + id;
    }

    /** Local file of the object's narration audio. */
    public static String getLocalAudioPath(int id, int type) {
        ITourData td = getTourDataForId(allSpotCacheList, id, type);
        // A reference, or an object that is not cached, gets the type_id name, the same as with no
        // md5.
        if (td != null && !(td instanceof SubObject)) {
            return td.getAudioPath_only();
        }
        return getLocalAudioFile("", id, type);
    }

    /** Local file of an extension audio. */
    public static String getLocalComplextAudioPath(String md5) {
        // A null md5 gives the audio folder path itself.
        return DefinitionAdv.getAudioPath() + (md5 == null ? "" : md5);
    }

    /**
     * Whether all the object's recorded audio is on disk: its own audio, its spots' audio and
     * their audio extensions (a route: everything on it). False when it has none or is not
     * loaded.
     */
    public static boolean isAudioDataComplete(int id, int type) {
        // This may load the object from local data first.
        ITourData td = getCompleteTourDataForId(id, type);
        if (td == null) {
            return false;
        }
        List<String> files = new ArrayList<String>();
        collectAudioFiles(td, files);
        List<ITourData> children = new ArrayList<ITourData>();
        if (td instanceof CityObject) {
            children.addAll(((CityObject) td).getAllSpotList());
        } else if (td instanceof SceneObject) {
            children.addAll(((SceneObject) td).getAllSpotList());
        } else if (td instanceof RouteDataObject) {
            children.addAll(((RouteDataObject) td).getAllITourData());
        }
        for (ITourData child : children) {
            collectAudioFiles(child, files);
        }
        // An object with no recorded audio at all counts as incomplete.
        if (files.isEmpty()) {
            return false;
        }
        for (String file : files) {
            // isFile fails on a missing file or a directory, and one such file makes the whole
            // object incomplete.
            if (!new File(file).isFile()) {
                return false;
            }
        }
        return true;
    }

    private static void collectAudioFiles(ITourData td, List<String> files) {
        // References are skipped, so on a route only loaded children add files.
        if (td == null || td instanceof SubObject) {
            return;
        }
        if (td.isAudioFlag()) {
            files.add(td.getAudioPath_only());
        }
        for (ComplexObject co : td.getComplexList()) {
            if (co != null && co.media_type_id == 3 && co.source != null && !co.source.isEmpty()) {
                files.add(co.getComplexAudioPath());
            }
        }
    }

    public static boolean isAudioDataCompleteByTourId(int tourId) {
        // A tour id below 1000 gives type -1 and id -1, which getTourDataId turns into -1, so the
        // result is false.
        return isAudioDataComplete(getIdForTourId(tourId), getTypeForTourId(tourId));
    }

    /**
     * Which audio of the object the player address is: 0 its audio file, 1 its audio address
     * (for a scene also the walk-mode audio), 2 an extension's file, 3 an extension's address,
     * -1 none of them.
     */
    public static int whoIsPlay(String url, ITourData td) {
        if (url == null || td == null) {
            return -1;
        }
        // The object's own audio is matched only when its audio flag is set, and every comparison
        // here ignores case.
        if (td.isAudioFlag()) {
            if (url.equalsIgnoreCase(td.getAudioPath_only())) {
                return 0;
            }
            if (url.equalsIgnoreCase(td.getAudioUrl())) {
                return 1;
            }
        }
        // For a scene without walk-mode audio, these two return the normal audio path and address,
        // so its normal audio still matches as 0 or 1 even when the flag is off.
        if (td instanceof SceneObject) {
            SceneObject scene = (SceneObject) td;
            if (url.equalsIgnoreCase(scene.getAudioPath_Scene_only())) {
                return 0;
            }
            if (url.equalsIgnoreCase(scene.getSceneAudioUrl())) {
                return 1;
            }
        }
        for (ComplexObject co : td.getComplexList()) {
            if (co == null) {
                continue;
            }
            if (url.equalsIgnoreCase(co.getComplexAudioPath())) {
                return 2;
            }
            if (url.equalsIgnoreCase(co.getComplexAudioUrl())) {
                // Extensions are checked in list order, and the first whose path or address equals
                // the url decides.
                return 3;
            }
        }
        return -1;
    }

    /** The md5 of the extension whose audio the address is, or "". */
    public static String getExtMd5(String url, ITourData td) {
        if (url == null || td == null) {
            return "";
        }
        for (ComplexObject co : td.getComplexList()) {
            if (co != null && (url.equalsIgnoreCase(co.getComplexAudioPath())
                    || url.equalsIgnoreCase(co.getComplexAudioUrl()))) {
                // The extension's source serves as its md5; null becomes "".
                return co.source == null ? "" : co.source;
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ routes and markers

    /** The points of a route file (the simulator track format). */
    public static List<GeoCoordinate> getRouteLine(String path) {
        List<GeoCoordinate> list = new ArrayList<GeoCoordinate>();
        if (path != null && new File(path).isFile()) {
            // A missing path or a directory leaves the list empty.
            DefinitionAdv.readTrack(path, list);
        }
        return list;
    }

    /** The box around the route line with a 200 m margin, as its four corners (SW, NW, NE, SE). */
    public static List<GeoCoordinate> getRouteArea(List<GeoCoordinate> line) {
        return getRouteArea(line, ROUTE_AREA_MARGIN);
    }

    /** The box around the route line widened by margin metres, as its four corners. */
    public static List<GeoCoordinate> getRouteArea(List<GeoCoordinate> line, double margin) {
        List<GeoCoordinate> area = new ArrayList<GeoCoordinate>();
        // A null or empty line gives an empty list, not four corners.
        if (line == null || line.isEmpty()) {
            return area;
        }
        // The start values are the opposite extremes, so the first non-null point sets all four
        // bounds.
        double a = 90, b = -90, c = 180, d = -180;
        for (GeoCoordinate g : line) {
            if (g == null) {
                continue;
            }
            a = Math.min(a, g.getLatitude());
            b = Math.max(b, g.getLatitude());
            c = Math.min(c, g.getLongitude());
            d = Math.max(d, g.getLongitude());
        }
        // This is still true only when every point was null.
        if (a > b) {
            return area;
        }
        // Dividing the margin by the WGS-84 equatorial radius gives radians, converted here to
        // degrees of latitude: 200 m is about 0.0018 degrees.
        double dLat = Math.toDegrees(margin / 6378137.0);
        double cos = Math.cos(Math.toRadians((a + b) / 2));
        // Degrees of longitude shrink with cos(latitude): at 60 degrees, 0.0018 becomes 0.0036.
        // Near a pole the latitude margin is used as is, to avoid dividing by almost zero.
        double dLng = cos > 1e-6 ? dLat / cos : dLat;
        area.add(new GeoCoordinate(a - dLat, c - dLng));
        area.add(new GeoCoordinate(b + dLat, c - dLng));
        area.add(new GeoCoordinate(b + dLat, d + dLng));
        area.add(new GeoCoordinate(a - dLat, d + dLng));
        return area;
    }

    /** Markers of the countries of a continent (loaded ones and references). */
    public static void getContinentAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap, int continentId) {
        if (spotMap == null) {
            return;
        }
        // Loaded countries go first. The loop below adds a reference only when there is no entry
        // under its tour id yet, so loaded data wins.
        for (ITourData td : allCountryCacheList.values()) {
            if (td.getParentType() == 100 && td.getParentId() == continentId) {
                td.putGeoCoordinate(spotMap);
            }
        }
        for (SubObject sub : subObjectCacheList.values()) {
            if (sub.getTourType() == 1 && sub.getParentType() == 100 && sub.getParentId() == continentId
                    && spotMap.get(sub.getTourId()) == null) {
                sub.putGeoCoordinate(spotMap);
            }
        }
    }
}
