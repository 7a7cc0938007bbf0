/*
 * A position sample of a story with fixed coordinates, a mutable filter flag and a list of
 * attached actions. TraceLine builds points from its stored rows and links actions to them by
 * point timestamp. AddTraceAction keeps at most one action per action timestamp. getActionList
 * returns a copy, so callers can iterate it without holding the lock.
 */
package com.alnora.ahjhs.trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A point of a footprint story: time, position, accuracy (m) and speed (m/s), with the actions
 * (photos, recordings, notes) made there. Its timestamp identifies it within its line.
 */
public class TracePoint implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key TraceLine.getTracePointForTimerId searches by. It is also written in each stored
     * action row to attach the action back to this point.
     */
    private final long timeStamp;
    private final double latitude;
    private final double longitude;
    private final int accuracy;
    private final double speed;
    /** Made by the trace filter (smoothed) rather than taken from a single fix. */
    private boolean filterMode = false;
    /**
     * Private and only touched by the synchronized methods below.
     */
    private final List<TraceAction> actionList = new ArrayList<TraceAction>();

    public TracePoint(long timeStamp, double latitude, double longitude, int accuracy, double speed) {
        this.timeStamp = timeStamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.speed = speed;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean IsFilterMode() {
        return filterMode;
    }

    public void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
    }

    /** Attaches the action (an action with the same timestamp is replaced). */
    public synchronized void AddTraceAction(TraceAction action) {
        if (action == null) {
            return;
        }
        for (int i = 0; i < actionList.size(); i++) {
            if (actionList.get(i).getTimeStamp() == action.getTimeStamp()) {
                actionList.set(i, action);
                return;
            }
        }
        actionList.add(action);
    }

    public synchronized List<TraceAction> getActionList() {
        return new ArrayList<TraceAction>(actionList);
    }
}
