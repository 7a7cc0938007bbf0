/*
 * Stores a route's id, which is -1 until set, its name and its ordered stop ids. setName turns
 * null into an empty string, and getTourIdList recreates the list when it has been set to null, so
 * callers never get null from either.
 */
package com.alnora.ahjhs.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A suggested tour route inside a city or scene: a name and the tour ids of its stops in order.
 */
public class Route implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id = -1;
    private String name = "";
    private List<Integer> tourIdList = new ArrayList<Integer>();

    public Route() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** Tour ids (TourDataTool.getTourDataId) of the stops, in order; never null. */
    public List<Integer> getTourIdList() {
        if (tourIdList == null) {
            tourIdList = new ArrayList<Integer>();
        }
        return tourIdList;
    }
}
