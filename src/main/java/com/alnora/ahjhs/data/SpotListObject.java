/*
 * Holds a city's or scene's children and keeps its three spot lists consistent: confirmed spots,
 * on-site additions and unconfirmed explore spots. In this class the spot lists are changed only
 * inside synchronized methods. Apart from getSpotList, they are handed out as fresh copies, so
 * callers can iterate without holding the lock. Walks over the subtree go through
 * resolve(subObjectList), which mixes loaded objects with references, and descend only into loaded
 * spot-list objects.
 */
package com.alnora.ahjhs.data;

import android.util.SparseArray;

import com.alnora.ahjhs.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * What a city (CityObject) and a scene (SceneObject) share: sub objects as SubObject references,
 * highlighted children, references and pictures, and their spots: the confirmed spots, explore
 * spots and spots added on site.
 */
public abstract class SpotListObject extends ITourData {

    private static final long serialVersionUID = 1L;

    /** The sub objects (a city's scenes, a scene's sub-scenes) as lightweight references. */
    public List<SubObject> subObjectList = new ArrayList<SubObject>();
    public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
    public List<RefObject> refList = new ArrayList<RefObject>();
    public List<String> images = new ArrayList<String>();

    /** Spots of the object itself (not those inside its sub objects). */
    protected List<SpotPlace> spotList = new ArrayList<SpotPlace>();
    /** Places not confirmed yet, offered for on-site checking. */
    protected List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
    /** Spots the user found or added on site. */
    protected List<SpotPlace> onsiteSpotList = new ArrayList<SpotPlace>();

    /**
     * Returns the live list without locking, unlike the copying getters below, so changes to it
     * alter the object's own spots.
     */
    public List<SpotPlace> getSpotList() {
        return spotList;
    }

    /** The object's spots and the spots added on site. */
    public synchronized List<SpotPlace> getAllSpotList() {
        // A fresh list, so the caller may add to it without altering spotList; getSpotsUnder
        // relies on this.
        List<SpotPlace> list = new ArrayList<SpotPlace>(spotList);
        list.addAll(onsiteSpotList);
        return list;
    }

    public synchronized List<SpotPlace> getAllExploreSpotList() {
        return new ArrayList<SpotPlace>(exploreSpotList);
    }

    public synchronized void setExploreSpotList(List<SpotPlace> list) {
        // The given list itself is kept, not copied, and null becomes an empty list so the other
        // methods never see null.
        exploreSpotList = list == null ? new ArrayList<SpotPlace>() : list;
    }

    /** Adds a spot found on site (replacing one with the same id). */
    public synchronized void addOnsiteSpot(SpotPlace sp) {
        if (sp == null) {
            return;
        }
        // Removing by id first keeps at most one on-site spot per id.
        removeSpot(onsiteSpotList, sp.getId());
        onsiteSpotList.add(sp);
    }

    /** An explore spot was confirmed on site: it moves from the explore spots to the spots. */
    public synchronized void exploreSpotChange(SpotPlace sp) {
        if (sp == null) {
            return;
        }
        removeSpot(exploreSpotList, sp.getId());
        // contains goes by equals. When no equal spot is present, any spot with the same id is
        // dropped before adding, so spotList keeps one entry per id.
        if (!spotList.contains(sp)) {
            removeSpot(spotList, sp.getId());
            spotList.add(sp);
        }
    }

    public synchronized void removeExploreSpotForId(int id) {
        removeSpot(exploreSpotList, id);
    }

    /** The spots (confirmed, on-site and explore) that the alike marker stands for. */
    public synchronized List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject marker) {
        return alike(marker, spotList, onsiteSpotList, exploreSpotList);
    }

    /** The spot categories present in the object and in its sub objects. */
    public List<SpotTypeClass> getSpotTypeList() {
        return spotTypes(getSpotsUnder());
    }

    /** The spots of the object and of the loaded sub objects under it. */
    private List<SpotPlace> getSpotsUnder() {
        List<SpotPlace> spots = getAllSpotList();
        // Only loaded spot-list objects are descended into; references and other types add no
        // spots.
        for (ITourData td : resolve(subObjectList)) {
            if (td instanceof SpotListObject) {
                // The recursion goes down every level of loaded sub objects, and each level's lock
                // is held only while its own lists are copied.
                spots.addAll(((SpotListObject) td).getSpotsUnder());
            }
        }
        return spots;
    }

    /** The sub objects (loaded object when cached, else the reference) and the spots. */
    public List<ITourData> getAllITourData() {
        List<ITourData> list = resolve(subObjectList);
        list.addAll(getAllSpotList());
        return list;
    }

    @Override
    protected List<ITourData> getChildren() {
        return getAllITourData();
    }

    /** The object itself and its sub objects and spots within range metres of the user. */
    public List<ITourData> getNearbyObjectList(int range) {
        return nearby(this, getAllITourData(), range);
    }

    /** Markers of the sub objects, and when withSpots also of the spots and other points. */
    void putAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap, boolean withSpots) {
        if (spotMap == null) {
            return;
        }
        putGeoCoordinates(subObjectList, spotMap);
        // With withSpots false, only the sub-object markers are put.
        if (withSpots) {
            putGeoCoordinates(spotList, spotMap);
            getOtherGeoCoordinate(spotMap);
        }
    }

    /** Markers of the spots added on site and of the explore spots. */
    public synchronized void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
        if (spotMap == null) {
            return;
        }
        putGeoCoordinates(onsiteSpotList, spotMap);
        putGeoCoordinates(exploreSpotList, spotMap);
    }

    /** The stored number, or else the recorded audio of the object and its spots. */
    @Override
    public int getTrueVoiceNum() {
        // A stored count above 0 wins; 0 or less means the count is computed now. Example: stored
        // 0, own audio, and three spots of which two have audio gives 3. Explore spots never
        // count.
        if (true_voice_num > 0) {
            return true_voice_num;
        }
        int n = isAudioFlag() ? 1 : 0;
        for (SpotPlace sp : getAllSpotList()) {
            if (sp != null && sp.isAudioFlag()) {
                n++;
            }
        }
        return n;
    }
}
