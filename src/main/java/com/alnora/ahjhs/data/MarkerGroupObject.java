/*
 * Keeps a group marker's centre and the tour ids of its members. addMember is the only way the
 * group grows, and it keeps the centre at the running mean of all member positions.
 */
package com.alnora.ahjhs.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group marker: several markers too close to draw apart at the current zoom. Clicking it zooms
 * the map to the group's centre. GeoCoordinate carries it for the markers of a group.
 */
public class MarkerGroupObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private double lat;
    private double lng;
    /** Tour ids of the grouped markers. */
    private List<Integer> tourIdList = new ArrayList<Integer>();

    public MarkerGroupObject() {
    }

    public MarkerGroupObject(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getTourLat() {
        return lat;
    }

    public double getTourLng() {
        return lng;
    }

    public List<Integer> getTourIdList() {
        return tourIdList;
    }

    /** Adds a member and moves the centre to the mean of the members' positions. */
    public void addMember(int tourId, double memberLat, double memberLng) {
        // With n members the old centre weighs n times: members at latitude 10 and 20 give 15, and
        // a third at 30 gives (15*2 + 30)/3 = 20. For the first member n is 0, so the position
        // given to the constructor is replaced.
        int n = tourIdList.size();
        lat = (lat * n + memberLat) / (n + 1);
        lng = (lng * n + memberLng) / (n + 1);
        tourIdList.add(tourId);
    }
}
