/*
 * Holds one user addition at a trace point: its type, its timestamps, its position and, for notes,
 * the text. Media files are not stored in the object. getFilePath derives the file name from the
 * type and a timestamp, joined to the folder from DefinitionAdv.getTraceLineFolder(), which is
 * looked up on each call.
 */
package com.alnora.ahjhs.trace;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;

import java.io.Serializable;

/**
 * Something the user added to a footprint story at a trace point: a photo (type 0, file
 * <traceLineFolder><timeStamp>.jpg), a voice recording (type 1, <recordTimeStamp>.amr) or a note
 * (type 2, the text in content). Returned by NoteAddTraceAction in an Intent, so Serializable.
 */
public class TraceAction implements Serializable {

    /**
     * A fixed serialVersionUID keeps saved or passed instances readable across compatible class
     * changes.
     */
    private static final long serialVersionUID = 1L;

    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_RECORD = 1;
    public static final int TYPE_NOTE = 2;

    private int type;
    private long timeStamp;
    /**
     * Only recordings use this: it names the .amr file separately from timeStamp.
     */
    private long recordTimeStamp;
    private double lat;
    private double lng;
    /**
     * Starts as "" so a new action has no null note. setContent can still store null, which
     * getContent turns back into "".
     */
    private String content = "";

    public TraceAction() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getRecordTimeStamp() {
        return recordTimeStamp;
    }

    public void setRecordTimeStamp(long recordTimeStamp) {
        this.recordTimeStamp = recordTimeStamp;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /** The note text (type 2), never null. */
    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The file of a photo (type 0) or voice recording (type 1). */
    public String getFilePath() {
        // Every type other than TYPE_RECORD, notes included, gets a .jpg name from timeStamp. A
        // type 1 action with recordTimeStamp 1234 gives the folder plus "1234.amr".
        return DefinitionAdv.getTraceLineFolder() + (type == TYPE_RECORD ? recordTimeStamp + ".amr" : timeStamp + ".jpg");
    }
}
