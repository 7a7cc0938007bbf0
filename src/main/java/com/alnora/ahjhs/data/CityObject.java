package com.alnora.ahjhs.data;

import android.util.SparseArray;

import com.alnora.ahjhs.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * A city (type 0): its scenes (as SubObject references), its own spots, explore spots and spots
 * added on site, highlighted children, references and pictures.
 */
public class CityObject extends ITourData {

    private static final long serialVersionUID = 1L;

    /** The city's scenes as lightweight references. */
    public List<SubObject> subObjectList = new ArrayList<SubObject>();
    public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
    public List<RefObject> refList = new ArrayList<RefObject>();
    public List<String> images = new ArrayList<String>();

    /** Spots of the city itself (not those inside its scenes). */
    protected List<SpotPlace> spotList = new ArrayList<SpotPlace>();
    /** Places not confirmed yet, offered for on-site checking. */
    protected List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
    /** Spots the user found or added on site. */
    protected List<SpotPlace> onsiteSpotList = new ArrayList<SpotPlace>();

    public CityObject() {
    }

    @Override
    public int getTourType() {
        return 0;
    }

    public List<SpotPlace> getSpotList() {
        return spotList;
    }

    public void setSpotList(List<SpotPlace> list) {
        spotList = list == null ? new ArrayList<SpotPlace>() : list;
    }

    /** The city's spots and the spots added on site. */
    public synchronized List<SpotPlace> getAllSpotList() {
        List<SpotPlace> list = new ArrayList<SpotPlace>(spotList);
        list.addAll(onsiteSpotList);
        return list;
    }

    public synchronized List<SpotPlace> getAllExploreSpotList() {
        return new ArrayList<SpotPlace>(exploreSpotList);
    }

    public synchronized void setExploreSpotList(List<SpotPlace> list) {
        exploreSpotList = list == null ? new ArrayList<SpotPlace>() : list;
    }

    /** Adds a spot found on site (replacing one with the same id). */
    public synchronized void addOnsiteSpot(SpotPlace sp) {
        if (sp == null) {
            return;
        }
        removeSpot(onsiteSpotList, sp.getId());
        onsiteSpotList.add(sp);
    }

    /** An explore spot was confirmed on site: it moves from the explore spots to the spots. */
    public synchronized void exploreSpotChange(SpotPlace sp) {
        if (sp == null) {
            return;
        }
        removeSpot(exploreSpotList, sp.getId());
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

    /** The spot categories present in the city. */
    public List<SpotTypeClass> getSpotTypeList() {
        return spotTypes(getAllSpotList());
    }

    /** The city's scenes (loaded object when cached, else the reference) and its spots. */
    public List<ITourData> getAllITourData() {
        List<ITourData> list = resolve(subObjectList);
        list.addAll(getAllSpotList());
        return list;
    }

    /** Without border, box or radius in the data, the box around the city's contents. */
    @Override
    protected void computeBounds() {
        super.computeBounds();
        if (!hasBounds()) {
            boundsFrom(getAllITourData());
        }
    }

    @Override
    protected List<ITourData> getChildren() {
        return getAllITourData();
    }

    /** The city itself and its scenes and spots within range metres of the user. */
    public List<ITourData> getNearbyObjectList(int range) {
        return nearby(this, getAllITourData(), range);
    }

    /** The city (when the user is inside it) and its scenes that contain the user's position. */
    public List<ITourData> getContainObjectId() {
        List<ITourData> list = new ArrayList<ITourData>();
        double[] pos = currentPosition();
        if (pos == null) {
            return list;
        }
        if (insideArea(pos[0], pos[1])) {
            list.add(this);
        }
        for (ITourData td : resolve(subObjectList)) {
            if (td.insideArea(pos[0], pos[1])) {
                list.add(td);
            }
        }
        return list;
    }

    /**
     * Markers of the city's contents: its scenes always, its spots and other points when the map
     * is zoomed in beyond the city's max zoom (or the city has none).
     */
    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap, float zoom) {
        if (spotMap == null) {
            return;
        }
        for (SubObject sub : subObjectList) {
            if (sub != null) {
                sub.putGeoCoordinate(spotMap);
            }
        }
        if (maxZoom <= 0 || zoom > maxZoom) {
            for (SpotPlace sp : spotList) {
                if (sp != null) {
                    sp.putGeoCoordinate(spotMap);
                }
            }
            getOtherGeoCoordinate(spotMap);
        }
    }

    /** Markers of the spots added on site and of the explore spots. */
    public synchronized void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
        if (spotMap == null) {
            return;
        }
        for (SpotPlace sp : onsiteSpotList) {
            if (sp != null) {
                sp.putGeoCoordinate(spotMap);
            }
        }
        for (SpotPlace sp : exploreSpotList) {
            if (sp != null) {
                sp.putGeoCoordinate(spotMap);
            }
        }
    }

    /** The stored number, or else the recorded audio of the city, its spots and scenes. */
    @Override
    public int getTrueVoiceNum() {
        if (true_voice_num > 0) {
            return true_voice_num;
        }
        int n = isAudioFlag() ? 1 : 0;
        for (SpotPlace sp : getAllSpotList()) {
            if (sp != null && sp.isAudioFlag()) {
                n++;
            }
        }
        for (SubObject sub : subObjectList) {
            if (sub != null) {
                n += sub.getTrueVoiceNum();
            }
        }
        return n;
    }
}
