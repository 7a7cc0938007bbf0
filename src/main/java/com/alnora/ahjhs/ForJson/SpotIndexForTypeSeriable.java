/*
 * Keeps one process-wide list of legend categories behind a lazily created singleton. Every
 * accessor is synchronized on that instance, so a replacement by setSpotIndexs and the readers do
 * not interleave. Readers walk it by index with getmSpotindexSize and getSpotindex, or take a
 * filtered copy by check state.
 */
package com.alnora.ahjhs.ForJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of spot categories (map legend), filled by SpotTypeClass.getInstance().
 */
public class SpotIndexForTypeSeriable implements Serializable {

    private static final long serialVersionUID = 1L;

    private static SpotIndexForTypeSeriable instance;

    /**
     * Public and mutable, so code that touches it directly bypasses the lock; setSpotIndexs
     * replaces it whole.
     */
    public List<Spotindex> mSpotIndex = new ArrayList<Spotindex>();

    private SpotIndexForTypeSeriable() {
    }

    public static synchronized SpotIndexForTypeSeriable getInstance() {
        if (instance == null) {
            instance = new SpotIndexForTypeSeriable();
        }
        return instance;
    }

    public synchronized int getmSpotindexSize() {
        return mSpotIndex.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0..size-1, so callers loop up to getmSpotindexSize.
     */
    public synchronized Spotindex getSpotindex(int index) {
        return mSpotIndex.get(index);
    }

    /** The categories whose current check state equals checked. */
    public synchronized ArrayList<Spotindex> getSpotIndexs(boolean checked) {
        ArrayList<Spotindex> list = new ArrayList<Spotindex>();
        for (Spotindex index : mSpotIndex) {
            // Null entries are skipped, though setSpotIndexs already drops them.
            if (index != null && index.isChecked() == checked) {
                list.add(index);
            }
        }
        return list;
    }

    /** Replaces the categories. */
    public synchronized void setSpotIndexs(List<Spotindex> list) {
        // A new list rather than the caller's, so later changes to the argument do not leak in; a
        // null argument leaves the list empty.
        mSpotIndex = new ArrayList<Spotindex>();
        if (list != null) {
            for (Spotindex index : list) {
                if (index != null) {
                    mSpotIndex.add(index);
                }
            }
        }
    }
}
