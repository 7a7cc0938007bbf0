/*
 * Pairs a spot category with the number of spots that have it; there are no setters, so the fields
 * are set only through the constructors.
 */
package com.alnora.ahjhs.data;

import java.io.Serializable;

/**
 * A spot category present in a city or scene (tour_data_type of its spots) and how many spots
 * have it. The map legend shows the categories of the main tour.
 */
public class SpotTypeClass implements Serializable {

    private static final long serialVersionUID = 1L;

    private int spotType;
    private int count;

    /**
     * Leaves both type and count at 0.
     */
    public SpotTypeClass() {
    }

    public SpotTypeClass(int spotType, int count) {
        this.spotType = spotType;
        this.count = count;
    }

    public int getSpotType() {
        return spotType;
    }

    public int getCount() {
        return count;
    }
}
