/*
 * Describes a single narration clip as a plain serializable value: where it lives locally and
 * remotely, how it is played (type) and the time window within the file. Nothing here checks the
 * fields; the -1 and 0-or-less values are read as no offset and no end.
 */
package com.alnora.ahjhs.tts;

import java.io.Serializable;

/**
 * One clip of a narration playlist. Type 0 is the spoken name at the start of a node audio,
 * played by SoundCollection's own player from startTime and cut at endTime. Any other type is
 * played by RingPlayer from startTime to the end of the file. A startTime of -1 means no offset
 * and an endTime of 0 or less means play to the natural end.
 */
public class VoiceUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path = "";
    private String pathUrl = "";
    /**
     * Default 0, so a unit built without setType is treated as a start-of-node name clip.
     */
    private int type = 0;
    private int startTime = -1;
    /**
     * The default -1 falls in the 0-or-less range, so an untouched unit plays to the natural end.
     */
    private int endTime = -1;

    public VoiceUnit() {
    }

    /** Local file of the clip, or a URL when the playlist was built for streaming. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Remote address of the same clip (set for extension clips), "" when none. */
    public String getPathUrl() {
        return pathUrl;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Start offset in ms, -1 for none. */
    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /** End in ms, 0 or less to play to the end. */
    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // pathUrl is left out of this text.
        return "VoiceUnit{type=" + type + ", path=" + path + ", start=" + startTime + ", end=" + endTime + "}";
    }
}
