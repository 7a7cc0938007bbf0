/*
 * Holds one place's narration data as plain fields with getters and setters. The speech flags
 * decide whether the place takes part in automatic narration. compareTo orders candidates, so
 * sorting a list puts the first pick at index 0. The tag counts how often the arrival notice was
 * given and records when it was created. It is Serializable so it can be saved with GlobalParam,
 * and its fields are part of that saved form.
 */
package com.alnora.ahjhs.rangeaudio;

import java.io.Serializable;

/**
 * A narrated (or candidate) place: GlobalParam keeps the tags of the day so that automatic
 * narration does not repeat a place, and MyApp sorts candidate tags to pick the next one to play.
 * Saved with GlobalParam, so Serializable.
 *
 * Order (compareTo): distance rank, then distance, both ascending, then score descending.
 */
public class PointTag implements Serializable, Comparable<PointTag> {

    /**
     * Fixed so that tags already saved still load after changes that keep the field layout.
     */
    private static final long serialVersionUID = 1L;

    /** Tour id of the place. */
    private int tagId = -1;
    /**
     * Never set to null by setPlayName. The getter also guards against null from other sources
     * such as deserialisation.
     */
    private String playName = "";
    private int parentId = -1;
    /** 1 spot, 2 scene, 3 city. */
    private int objectType = 0;
    /** false = only listed (manual play), it does not block automatic narration. */
    private boolean speechStatus = true;
    /** Blocks narration in walk mode. */
    private boolean inSceneSpeech = false;
    /** Blocks narration outside walk mode. */
    private boolean outSceneSpeech = false;
    /** Metres to the user when the tag was made or last measured. */
    private int dist = 0;
    /**
     * Compared before dist, so a lower rank wins even when its place is farther away.
     */
    private int distanceRank = 0;
    /**
     * Tie-breaker after rank and distance: higher scores sort first.
     */
    private double tourScore = 0;
    /** How often the "arrived" notice was given. */
    private int notification = 0;
    /**
     * Set once when the tag is created and never updated, so it gives the tag's age.
     */
    private long timer = System.currentTimeMillis();

    public PointTag() {
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /** Never null. */
    public String getPlayName() {
        // Returns "" instead of null, so string building in toString and callers needs no null
        // check.
        return playName == null ? "" : playName;
    }

    public void setPlayName(String playName) {
        this.playName = playName == null ? "" : playName;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public boolean getSpeechStatus() {
        return speechStatus;
    }

    public void setSpeechStatus(boolean speechStatus) {
        this.speechStatus = speechStatus;
    }

    public boolean getInSceneSpeech() {
        return inSceneSpeech;
    }

    public void setInSceneSpeech(boolean inSceneSpeech) {
        this.inSceneSpeech = inSceneSpeech;
    }

    public boolean getOutSceneSpeech() {
        return outSceneSpeech;
    }

    public void setOutSceneSpeech(boolean outSceneSpeech) {
        this.outSceneSpeech = outSceneSpeech;
    }

    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public int getDistanceRank() {
        return distanceRank;
    }

    public void setDistanceRank(int distanceRank) {
        this.distanceRank = distanceRank;
    }

    public double getTourScore() {
        return tourScore;
    }

    public void setTourScore(double tourScore) {
        this.tourScore = tourScore;
    }

    public int getNotification() {
        return notification;
    }

    /**
     * Counts up only. Nothing here resets it.
     */
    public void addNotification() {
        notification++;
    }

    public long getTimer() {
        return timer;
    }

    @Override
    public int compareTo(PointTag other) {
        if (other == null) {
            // A non-null tag counts as smaller than null.
            return -1;
        }
        if (distanceRank != other.distanceRank) {
            // The first key: rank 1 at 500 m sorts before rank 2 at 100 m.
            return distanceRank < other.distanceRank ? -1 : 1;
        }
        if (dist != other.dist) {
            // The second key: with equal ranks, 120 m sorts before 300 m.
            return dist < other.dist ? -1 : 1;
        }
        // Arguments are swapped for descending order: with rank and distance equal, a score of 8.5
        // sorts before 3.0.
        return Double.compare(other.tourScore, tourScore);
    }

    @Override
    public String toString() {
        return "PointTag{id=" + tagId + ", name=" + getPlayName() + ", parent=" + parentId
                + ", type=" + objectType + ", speech=" + speechStatus + ", in=" + inSceneSpeech
                + ", out=" + outSceneSpeech + ", dist=" + dist + ", rank=" + distanceRank
                + ", score=" + tourScore + ", notification=" + notification + "}";
    }
}
