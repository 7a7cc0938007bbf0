/*
 * Serializable tree node whose fields are public for direct reads and writes. A few getters mirror
 * those fields, and sub holds the children decoded from the reply's "sub" array.
 */
package com.alnora.ahjhs.total.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloadable package (city, scene, route or spot) with its sub-packages. It is also the row
 * model of the true-voice screens. Sizes are in bytes. downloadType: 1 offline data, 2 audio,
 * 3 both. ActivityStyleType: 1 list, 2 grid. Passed in Intents and broadcasts, so Serializable.
 */
public class DownloadDataPackageObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int type;
    public String name;
    public long audiosize;
    public long datasize;
    public int downloadType;
    public int ActivityStyleType;
    public String thumb_file_md5;
    public String audio_file_md5;
    public int complex_num;
    public int audio_num;
    /**
     * Never set by the decoder; it stays 0 unless a caller assigns it.
     */
    public double score;

    /** Never null: callers read getSub().size() without a check. */
    private List<DownloadDataPackageObject> sub = new ArrayList<DownloadDataPackageObject>();

    public DownloadDataPackageObject() {
    }

    /**
     * Builds a package without thumbnails or counts: the md5 fields stay null, and downloadType,
     * ActivityStyleType, complex_num, audio_num and score stay 0.
     */
    public DownloadDataPackageObject(String name, int id, int type, long audiosize, long datasize) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.audiosize = audiosize;
        this.datasize = datasize;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getAudiosize() {
        return audiosize;
    }

    public long getDatasize() {
        return datasize;
    }

    /**
     * The sub-packages, never null. The returned list is the object's own, so callers may add to
     * it.
     */
    public List<DownloadDataPackageObject> getSub() {
        // The check recreates an empty list if the field holds null, so the never-null guarantee
        // holds however the object was built.
        if (sub == null) {
            sub = new ArrayList<DownloadDataPackageObject>();
        }
        return sub;
    }
}
