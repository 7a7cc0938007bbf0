/*
 * City node of the tour tree. It reuses SpotListObject's storage and its marker and voice helpers,
 * and adds lookups that resolve its scene references. Position checks use currentPosition, so with
 * no known position no city or scene is reported as containing the user.
 */
package com.alnora.ahjhs.data;

import android.util.SparseArray;

import com.alnora.ahjhs.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * A city (type 0): its scenes (as SubObject references), its own spots, explore spots and spots
 * added on site, highlighted children, references and pictures (all kept by SpotListObject).
 */
public class CityObject extends SpotListObject {

    private static final long serialVersionUID = 1L;

    public CityObject() {
    }

    @Override
    public int getTourType() {
        return 0;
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
        // Scenes are resolved to loaded objects where cached before their areas are tested.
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
        // With maxZoom 15, zoom 16 shows the spots and zoom 15 does not; a maxZoom of 0 or less
        // shows them at any zoom.
        putAllGeoCoordinate(spotMap, maxZoom <= 0 || zoom > maxZoom);
    }

    /** The stored number, or else the recorded audio of the city, its spots and scenes. */
    @Override
    public int getTrueVoiceNum() {
        // A positive stored count wins; 0 or less makes the city count its audio.
        if (true_voice_num > 0) {
            return true_voice_num;
        }
        return super.getTrueVoiceNum() + subVoiceNum(subObjectList);
    }
}
