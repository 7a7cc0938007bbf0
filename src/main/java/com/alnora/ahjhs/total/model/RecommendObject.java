/*
 * Gson fills it from the home reply's "recommend" array, so the public field names must stay equal
 * to the reply's keys; a missing key leaves its field 0 or null.
 */
package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * A recommended tour object on the home screen (type codes 0 city, 1 country, 2 scene, 3 spot).
 * Callers read the public fields directly. Serializable, because the home data is cached.
 */
public class RecommendObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int type;
    public String name;
    public String thumb_file_md5;

    public RecommendObject() {
    }

    public RecommendObject(int id, int type, String name, String thumb_file_md5) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.thumb_file_md5 = thumb_file_md5;
    }
}
