/*
 * Country node that keeps only references to its cities, plus highlights and references. For tree
 * walks its children are resolved through resolve. Nearby filtering tests each reference against
 * the current position, and the voice count adds the country's own audio flag to its cities'
 * counts.
 */
package com.alnora.ahjhs.data;

import android.util.SparseArray;

import com.alnora.ahjhs.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * A country (type 1): its cities as SubObject references, highlighted children and references.
 */
public class CountryObject extends ITourData {

    private static final long serialVersionUID = 1L;

    /** The country's cities as lightweight references. */
    public List<SubObject> subObjectList = new ArrayList<SubObject>();
    public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
    public List<RefObject> refList = new ArrayList<RefObject>();

    public CountryObject() {
    }

    @Override
    public int getTourType() {
        return 1;
    }

    /** The country's cities: the loaded object when cached, else the reference. */
    public List<ITourData> getAllITourData() {
        return resolve(subObjectList);
    }

    @Override
    protected List<ITourData> getChildren() {
        return getAllITourData();
    }

    /**
     * The cities within range metres of the user (a city containing the user counts as within).
     * Without a known position all cities are returned.
     */
    public List<SubObject> getNearbyObjectList(int range) {
        List<SubObject> list = new ArrayList<SubObject>();
        double[] pos = currentPosition();
        for (SubObject sub : subObjectList) {
            // With no position every city passes; otherwise each reference decides with its own
            // isWithin test, using range in metres.
            if (sub != null && (pos == null || sub.isWithin(pos[0], pos[1], range))) {
                list.add(sub);
            }
        }
        return list;
    }

    /** Same as getNearbyObjectList. */
    public List<SubObject> getNearbyObjects(int range) {
        return getNearbyObjectList(range);
    }

    /** Markers of the country's cities. */
    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
        // A null map is ignored rather than failing.
        if (spotMap == null) {
            return;
        }
        putGeoCoordinates(subObjectList, spotMap);
    }

    @Override
    public int getTrueVoiceNum() {
        // A stored positive count is used as it is; otherwise it is 1 for the country's own audio
        // plus its cities' counts, e.g. own audio and cities with 3 and 4 give 8.
        if (true_voice_num > 0) {
            return true_voice_num;
        }
        return (isAudioFlag() ? 1 : 0) + subVoiceNum(subObjectList);
    }
}
