/*
 * Holds one day's date string and the stories added for it, with all list access synchronized on
 * the day object. The list only grows, ignores duplicates and is handed out as copies.
 */
package com.alnora.ahjhs.trace;

import java.util.ArrayList;
import java.util.List;

/**
 * The footprint stories (trace lines) of one day.
 */
public class TraceDay {

    private final String date;
    protected final List<TraceLine> lineList = new ArrayList<TraceLine>();

    public TraceDay(String date) {
        // A null date becomes "", so getDate never returns null.
        this.date = date == null ? "" : date;
    }

    /** The day, DateUtil.dateFormatter. */
    public String getDate() {
        return date;
    }

    public synchronized List<TraceLine> getTraceLineList() {
        return new ArrayList<TraceLine>(lineList);
    }

    synchronized void addTraceLine(TraceLine line) {
        // contains uses equals, so a line equal to one already listed is not added twice; null is
        // ignored.
        if (line != null && !lineList.contains(line)) {
            lineList.add(line);
        }
    }

    /** The story with this md5 of this day (with its points and actions read), or null. */
    public synchronized TraceLine getTodayGuideTraceLineNew(String storyMd5) {
        if (storyMd5 == null || storyMd5.isEmpty()) {
            // An empty or null md5 returns null without searching.
            return null;
        }
        for (TraceLine line : lineList) {
            if (line != null && storyMd5.equals(line.getTraceLineMd5())) {
                line.loadData();
                return line;
            }
        }
        return null;
    }
}
