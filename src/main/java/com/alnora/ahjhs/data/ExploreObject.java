/*
 * Holds the marker position of one parent's explore entry: parentId and parentType name the city
 * or scene, and latitude and longitude place the marker; the no-argument constructor leaves all
 * four at 0.
 */
package com.alnora.ahjhs.data;

import java.io.Serializable;

/**
 * The "explore" marker of a city or scene: clicking it lists the parent's explore spots (places
 * not confirmed yet, which the user can check on site).
 */
public class ExploreObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public int parentId;
    public int parentType;
    public double latitude;
    public double longitude;

    public ExploreObject() {
    }

    public ExploreObject(int parentId, int parentType, double latitude, double longitude) {
        this.parentId = parentId;
        this.parentType = parentType;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
