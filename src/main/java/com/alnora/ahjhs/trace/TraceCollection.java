/*
 * Keeps one process-wide list of story headers, loaded from the serialized index on first use and
 * rewritten in full whenever a story is created. The view of today is a TraceInfoForDay filled
 * with the headers whose date equals today's formatted date. It is rebuilt when it no longer
 * reports being today. Lookups by md5 call loadData on the found line before returning it, so a
 * header becomes a full story only when asked for. addTracePoint ties location updates to the
 * current story: it finds that story among today's, appends and saves the point, and broadcasts
 * the point's time so the map can draw it.
 */
package com.alnora.ahjhs.trace;

import android.content.Intent;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.GlobalParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All footprint stories. The list of stories (TraceLine headers) is kept with SerializabelUtil
 * as "traceindex" in getFolder(); each story's points and actions are in its own files there
 * (see TraceLine). Today's stories are handed out through getTraceInfoForDay(); the current story
 * is GlobalParam.getCurrentStory().
 */
public class TraceCollection {

    private static final String TAG = "TraceCollection";
    private static final String INDEX_NAME = "traceindex";

    private static TraceCollection instance;

    /** Headers of every story, oldest first. */
    private ArrayList<TraceLine> allLines = new ArrayList<TraceLine>();
    private TraceInfoForDay today;

    private TraceCollection() {
    }

    /** The collection, read from disk on the first call. */
    public static synchronized TraceCollection getInstance() {
        if (instance == null) {
            instance = new TraceCollection();
            // readIndex runs inside the synchronized getInstance, so no caller gets the instance
            // before the headers are loaded.
            instance.readIndex();
        }
        return instance;
    }

    /** Folder of the story files, with a trailing "/". */
    public static String getFolder() {
        return DefinitionAdv.getFootfolder() + "story/";
    }

    @SuppressWarnings("unchecked")
    private void readIndex() {
        try {
            Object obj = SerializabelUtil.ReadObject(getFolder(), INDEX_NAME);
            // A missing file, where ReadObject returns null, or any other stored type leaves the
            // list empty. Items that are not TraceLine are skipped.
            if (obj instanceof ArrayList) {
                for (Object item : (ArrayList<Object>) obj) {
                    if (item instanceof TraceLine) {
                        TraceLine line = (TraceLine) item;
                        // Each header gets the current story folder before it joins the list.
                        line.setFolder(getFolder());
                        allLines.add(line);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readIndex " + e);
        }
    }

    private synchronized void saveIndex() {
        try {
            // The whole list is rewritten on every save. A failure is only logged, which leaves a
            // new story in memory without an index entry on disk.
            SerializabelUtil.SaveObject(getFolder(), INDEX_NAME, new ArrayList<TraceLine>(allLines));
        } catch (Exception e) {
            Log.e(TAG, "saveIndex " + e);
        }
    }

    /** Today's stories. */
    public synchronized TraceInfoForDay getTraceInfoForDay() {
        // Today's list is built from scratch on the first call and whenever isToday() turns false,
        // for example on the first call after the date changes.
        if (today == null || !today.isToday()) {
            String date = DateUtil.dateFormatter.format(new Date(DateUtil.getMillis()));
            today = new TraceInfoForDay(date);
            for (TraceLine line : allLines) {
                if (date.equals(line.getDate())) {
                    today.addTraceLine(line);
                }
            }
        }
        return today;
    }

    /**
     * A new story of today with this title, saved at once. With bNew false an existing story of
     * today with the same title is returned instead when there is one.
     */
    public synchronized TraceLine createTraceLineForToday(String title, boolean bNew) {
        if (!bNew) {
            for (TraceLine old : getTraceInfoForDay().getTraceLineList()) {
                // A null title is compared as "", so it reuses a story titled "".
                if (old.getLineTitle().equals(title == null ? "" : title)) {
                    old.loadData();
                    return old;
                }
            }
        }
        TraceLine line = new TraceLine(title, DateUtil.getMillis());
        line.setFolder(getFolder());
        // The line is in allLines before getTraceInfoForDay runs, so a rebuild there already
        // includes it. addTraceLine then ignores the duplicate, and the story is listed only once.
        allLines.add(line);
        saveIndex();
        getTraceInfoForDay().addTraceLine(line);
        return line;
    }

    /** Every story, oldest first (headers; getTraceLine gives one with its data). */
    public synchronized List<TraceLine> getAllTraceLines() {
        // A copy is returned so callers can iterate while stories are being added.
        return new ArrayList<TraceLine>(allLines);
    }

    /** The story with this md5, with its points and actions, or null. */
    public synchronized TraceLine getTraceLine(String md5) {
        if (md5 == null) {
            return null;
        }
        for (TraceLine line : allLines) {
            if (md5.equals(line.getTraceLineMd5())) {
                line.loadData();
                return line;
            }
        }
        return null;
    }

    /**
     * Adds a filtered position to today's current story (nothing when there is none), stores it
     * and tells the guide map (WEB_INTERFACE_EVNET type 1009) to draw it.
     */
    public static void addTracePoint(long time, double lat, double lng, int accuracy, double speed) {
        // This static method does not lock the collection. The line's own monitor guards its
        // pointList, and saving happens after the lock is released.
        String md5 = GlobalParam.getCurrentStory();
        TraceLine line = getInstance().getTraceInfoForDay().getTodayGuideTraceLineNew(md5);
        if (line == null) {
            // When no current story is set, or it is not one of today's, the point is dropped
            // without being saved or broadcast.
            return;
        }
        TracePoint point = new TracePoint(time, lat, lng, accuracy, speed);
        synchronized (line) {
            line.pointList.add(point);
        }
        line.savePointData(point);
        Intent intent = new Intent(MyApp.WEB_INTERFACE_EVNET);
        intent.putExtra("WEBINFTERFACE_TYPE", 1009);
        // The point's time serves as its id in the broadcast.
        intent.putExtra("ADD_TRACE_POINT_ID_TAG", time);
        MyApp.getInstance().sendBroadcast(intent);
    }

    /** A user logged in. Stories are kept on the device only, so there is nothing to hand over. */
    public void userLoginEvent() {
        Log.v(TAG, "userLoginEvent, stories: " + allLines.size());
    }
}
