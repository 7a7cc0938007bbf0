/*
 * Placeholder for a city, country, scene or continent that its parent lists without full data. Its
 * type comes from object_type_id rather than a fixed code. PreloadData and getNearbyObjectList
 * both look up the loaded object in TourDataTool.allSpotCacheList under this reference's tour id
 * and delegate to it when it is present.
 */
package com.alnora.ahjhs.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A lightweight reference to a city, scene or continent (type 100) whose full data may not be
 * loaded: id, type, name, centre, area, zooms and counts as the parent's data lists them.
 * PreloadData loads the full object into TourDataTool's cache; the cached object then replaces
 * this placeholder (same tour id).
 */
public class SubObject extends ITourData {

    private static final long serialVersionUID = 1L;

    /** Type code of the object this stands for (0 city, 1 country, 2 scene, 100 continent). */
    public int object_type_id = -1;

    public SubObject() {
    }

    public SubObject(int complexId, int objectTypeId) {
        this.complex_id = complexId;
        this.object_type_id = objectTypeId;
    }

    @Override
    public int getTourType() {
        return object_type_id;
    }

    /**
     * Loads the full object from local data into the cache. With bSync true the load runs now
     * and the result tells whether the object is in the cache afterwards; with false it runs in
     * the background and the result tells whether it already was.
     */
    public boolean PreloadData(boolean bSync) {
        if (bSync) {
            return DataLoad.startDataLoad(complex_id, object_type_id, 0);
        }
        // The cache is checked first, so a background load starts only for an object that is not
        // loaded yet.
        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, getTourId());
        if (td != null) {
            return true;
        }
        DataLoad.startDataLoadAsync(complex_id, object_type_id, 0);
        return false;
    }

    /** The loaded object in the cache, or null. */
    private ITourData getLoaded() {
        return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, getTourId());
    }

    /**
     * The objects within range metres of the user: those of the loaded object when it is in the
     * cache, else this placeholder when it is within range.
     */
    public List<ITourData> getNearbyObjectList(int range) {
        ITourData loaded = getLoaded();
        // A loaded city or scene answers with its own children in range. Other loaded types fall
        // through to the single-object check below.
        if (loaded instanceof CityObject) {
            return ((CityObject) loaded).getNearbyObjectList(range);
        }
        if (loaded instanceof SceneObject) {
            return ((SceneObject) loaded).getNearbyObjectList(range);
        }
        List<ITourData> list = new ArrayList<ITourData>();
        double[] pos = currentPosition();
        // An unknown position counts as in range, so the object is listed rather than dropped.
        if (pos == null || isWithin(pos[0], pos[1], range)) {
            // The loaded object is preferred over this placeholder.
            list.add(loaded != null ? loaded : this);
        }
        return list;
    }
}
