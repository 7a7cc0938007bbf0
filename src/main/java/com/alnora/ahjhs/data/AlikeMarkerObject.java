/*
 * Groups spots of one parent under a single marker and decides membership with matches: an
 * explicit id list wins, otherwise the category alone decides. It is Serializable, so it can be
 * passed whole.
 */
package com.alnora.ahjhs.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A marker standing for several alike spots of a city or scene (same category, e.g. all
 * toilets). Clicking it lists them (CityObject / SceneObject.getAllAlikeSpotList).
 */
public class AlikeMarkerObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Id and type code of the city or scene the grouped spots belong to.
     */
    private int parentId;
    private int parentType;
    /** Spot category (tour_data_type) the marker stands for. */
    private int spotType;
    /** Ids (complex_id) of the spots; empty = every spot of spotType. */
    private List<Integer> spotIdList = new ArrayList<Integer>();

    public AlikeMarkerObject() {
    }

    public AlikeMarkerObject(int parentId, int parentType, int spotType) {
        this.parentId = parentId;
        this.parentType = parentType;
        this.spotType = spotType;
    }

    public int getParentId() {
        return parentId;
    }

    public int getParentType() {
        return parentType;
    }

    public int getSpotType() {
        return spotType;
    }

    /** Whether the spot belongs to this marker. */
    public boolean matches(SpotPlace sp) {
        if (sp == null) {
            return false;
        }
        // When ids are listed, the category is ignored, so a listed spot of another type still
        // matches.
        if (spotIdList != null && !spotIdList.isEmpty()) {
            return spotIdList.contains(sp.getId());
        }
        // Reached when the id list is empty or null.
        return sp.getTourDataType() == spotType;
    }
}
