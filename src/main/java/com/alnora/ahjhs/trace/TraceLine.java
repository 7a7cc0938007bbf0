/*
 * Holds one footprint story in memory and keeps its points and actions in append-only text files
 * beside its serialized form. The constructor derives the md5 key from the title and creation
 * time, and that key names all of the line's files. After deserialization, readObject empties the
 * transient lists and marks them unloaded. The owner must call setFolder before loadData, which
 * parses both files once and relinks actions to their points. Writers append rows with
 * savePointData and saveActionData, while the caller updates the in-memory lists.
 */
package com.alnora.ahjhs.trace;

import android.util.Log;

import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.service.LocalLocationService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One footprint story ("trace line") of a day: its title, md5 key, points and actions.
 *
 * Stored in TraceCollection's folder: the line itself (title, md5, day) by SerializabelUtil as
 * "&lt;md5&gt;.line", its points appended to "&lt;md5&gt;.points" (one CSV line each: time, lat, lng,
 * accuracy, speed, filter flag) by savePointData, its actions appended to "&lt;md5&gt;.actions"
 * (point time, type, time, record time, lat, lng, url-encoded text) by saveActionData. A later
 * record of an action with the same time replaces the earlier one when the line is read back.
 */
public class TraceLine implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "TraceLine";

    private String lineTitle = "";
    /**
     * Hex md5 of title + "_" + createTime. The file names depend on it, so it must stay fixed once
     * data has been written.
     */
    private String traceLineMd5 = "";
    private long createTime;
    /** Day of the story, DateUtil.dateFormatter. */
    private String date = "";

    /**
     * Not serialized: readObject replaces these with empty lists and loadData fills them. The
     * synchronized methods read them under this object's lock, but the fields are public and
     * callers may touch them directly.
     */
    public transient List<TracePoint> pointList = new ArrayList<TracePoint>();
    public transient List<TraceAction> actionList = new ArrayList<TraceAction>();

    /** Folder of the line's files (set by TraceCollection). */
    private transient String folder;
    /**
     * True for a line built in memory, which has nothing to read back. readObject sets it false so
     * that loadData reads the files exactly once.
     */
    private transient boolean dataLoaded = true;

    public TraceLine(String title, long createTime) {
        this.lineTitle = title == null ? "" : title;
        this.createTime = createTime;
        this.date = DateUtil.dateFormatter.format(new Date(createTime));
        // Example: title "Walk" created at 1000 gives md5("Walk_1000"). A null title is treated as
        // empty, so it gives md5("_1000").
        this.traceLineMd5 = md5(this.lineTitle + "_" + createTime);
    }

    /**
     * Deserialization skips field initializers and this class's constructor, so without these
     * assignments the transient lists would be null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        pointList = new ArrayList<TracePoint>();
        actionList = new ArrayList<TraceAction>();
        dataLoaded = false;
    }

    public String getLineTitle() {
        return lineTitle;
    }

    public String getTraceLineMd5() {
        return traceLineMd5;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDate() {
        return date;
    }

    void setFolder(String folder) {
        this.folder = folder;
    }

    // ------------------------------------------------------------------ points

    /** The newest point, or null. */
    public synchronized TracePoint getLastPoint() {
        if (pointList.isEmpty()) {
            return null;
        }
        return pointList.get(pointList.size() - 1);
    }

    /** The point before the newest one, or null. */
    public synchronized TracePoint getLastPointPlusOne() {
        if (pointList.size() < 2) {
            return null;
        }
        return pointList.get(pointList.size() - 2);
    }

    /** Length of the line in metres. */
    public synchronized int getDistance() {
        // Sums the straight distances between consecutive points using compDist, so fewer than two
        // points gives 0. The total is truncated, not rounded: 1234.9 m returns 1234.
        double dist = 0;
        for (int i = 1; i < pointList.size(); i++) {
            dist += LocalLocationService.compDist(pointList.get(i - 1).getLatitude(), pointList.get(i - 1).getLongitude(),
                    pointList.get(i).getLatitude(), pointList.get(i).getLongitude());
        }
        return (int) dist;
    }

    /** The point with this timestamp, or null. */
    public synchronized TracePoint getTracePointForTimerId(long timeStamp) {
        // Searches from the newest point backwards, so recent timestamps are found fastest and,
        // among duplicates, the newest match wins.
        for (int i = pointList.size() - 1; i >= 0; i--) {
            TracePoint tp = pointList.get(i);
            if (tp != null && tp.getTimeStamp() == timeStamp) {
                return tp;
            }
        }
        return null;
    }

    /** Max age in ms of the last point for an action to be attached to it. */
    public static final long LAST_POINT_MAX_AGE = 10 * 60 * 1000;

    /**
     * The last point, for an action made at time ts without a good fix: null when the line has no
     * point or its last point is more than LAST_POINT_MAX_AGE away from ts.
     */
    public synchronized TracePoint getNewLastTracePoint(long ts) {
        TracePoint last = getLastPoint();
        // abs makes the check work whether ts is before or after the last point. With the last
        // point at 0, ts 600000 (exactly ten minutes) is still accepted and 600001 is not.
        if (last == null || Math.abs(ts - last.getTimeStamp()) > LAST_POINT_MAX_AGE) {
            return null;
        }
        return last;
    }

    /** Appends the point to the line's stored points (the caller adds it to pointList). */
    public void savePointData(TracePoint point) {
        // Without a folder nothing is written, and the point exists only in pointList.
        if (point == null || folder == null) {
            return;
        }
        // Field order must match the parser in loadData: f[0] to f[4], then the optional flag at
        // f[5].
        String line = point.getTimeStamp() + "," + point.getLatitude() + "," + point.getLongitude() + ","
                + point.getAccuracy() + "," + point.getSpeed() + "," + (point.IsFilterMode() ? 1 : 0) + "\n";
        writeContextInfo(new File(folder, traceLineMd5 + ".points").getPath(), line);
    }

    // ------------------------------------------------------------------ actions

    /** Drops an older copy of the action (same timestamp) before the caller adds it again. */
    public synchronized void updateAction(TraceAction action) {
        if (action == null) {
            return;
        }
        // Walks backwards so that removing by index does not skip elements. The identity check
        // keeps the very action that is being re-added.
        for (int i = actionList.size() - 1; i >= 0; i--) {
            TraceAction old = actionList.get(i);
            if (old != null && old != action && old.getTimeStamp() == action.getTimeStamp()) {
                actionList.remove(i);
            }
        }
    }

    /** Appends the action, attached to the point of time pointTs, to the stored actions. */
    public void saveActionData(long pointTs, TraceAction action) {
        if (action == null || folder == null) {
            return;
        }
        // The text is URL-encoded so that commas and newlines in it cannot break the seven-field
        // row that loadData splits on commas.
        String line = pointTs + "," + action.getType() + "," + action.getTimeStamp() + ","
                + action.getRecordTimeStamp() + "," + action.getLat() + "," + action.getLng() + ","
                + encode(action.getContent()) + "\n";
        writeContextInfo(new File(folder, traceLineMd5 + ".actions").getPath(), line);
    }

    // ------------------------------------------------------------------ storage

    /** Reads the stored points and actions once, after the line was read from disk. */
    synchronized void loadData() {
        if (dataLoaded) {
            return;
        }
        // Set before the folder check, so a call made without a folder marks the line loaded and
        // later calls will not retry.
        dataLoaded = true;
        if (folder == null) {
            return;
        }
        for (String row : readLines(new File(folder, traceLineMd5 + ".points"))) {
            // A plain split drops trailing empty fields, which is harmless here because the flag
            // column is optional. Rows with fewer than five fields are skipped.
            String[] f = row.split(",");
            if (f.length < 5) {
                continue;
            }
            try {
                TracePoint tp = new TracePoint(Long.parseLong(f[0]), Double.parseDouble(f[1]),
                        Double.parseDouble(f[2]), Integer.parseInt(f[3]), Double.parseDouble(f[4]));
                // Rows without a sixth field load as unfiltered points.
                tp.setFilterMode(f.length > 5 && "1".equals(f[5]));
                pointList.add(tp);
            } catch (NumberFormatException e) {
                Log.e(TAG, "bad point " + row);
            }
        }
        for (String row : readLines(new File(folder, traceLineMd5 + ".actions"))) {
            // Limit -1 keeps a trailing empty field, so an action with empty text still splits
            // into seven fields.
            String[] f = row.split(",", -1);
            if (f.length < 7) {
                continue;
            }
            try {
                long pointTs = Long.parseLong(f[0]);
                TraceAction action = new TraceAction();
                action.setType(Integer.parseInt(f[1]));
                action.setTimeStamp(Long.parseLong(f[2]));
                action.setRecordTimeStamp(Long.parseLong(f[3]));
                action.setLat(Double.parseDouble(f[4]));
                action.setLng(Double.parseDouble(f[5]));
                action.setContent(decode(f[6]));
                // Rows are read in append order, so a later row with the same action timestamp
                // replaces the earlier copy in actionList.
                updateAction(action);
                actionList.add(action);
                // AddTraceAction also replaces by timestamp, so the point keeps only the latest
                // copy. Actions whose point timestamp matches no point stay in actionList
                // unattached.
                TracePoint tp = getTracePointForTimerId(pointTs);
                if (tp != null) {
                    tp.AddTraceAction(action);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "bad action " + row);
            }
        }
    }

    /** Appends the text (UTF-8) to the file, creating it and its folder when needed. */
    public static synchronized void writeContextInfo(String path, String text) {
        // Static and synchronized on the class, so appends made through this method from any line
        // or thread are serialized.
        if (path == null || text == null || text.isEmpty()) {
            return;
        }
        FileUtil.AppendToFile(path, text, "UTF-8");
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        // A missing file, meaning no points or actions yet, gives an empty list rather than an
        // error.
        if (!file.isFile()) {
            return lines;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Rows are trimmed and blank rows dropped, so trailing newlines and empty lines
                // are ignored.
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read " + file + " " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return lines;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String decode(String text) {
        try {
            // Any malformed escape sequence yields an empty text instead of failing the whole
            // load.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so each byte prints as two lowercase
                // hex digits, giving a 32-character key.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Used if MD5 or UTF-8 is unavailable: the unsigned hashCode in hex, which is shorter
            // and more likely to collide.
            return Long.toHexString(text.hashCode() & 0xffffffffL);
        }
    }
}
