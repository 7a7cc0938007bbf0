/*
 * Gson fills it from the home reply's "theme" array, so the public field names are the reply's
 * keys; name and thumb_file_md5 stay null, and type stays 0, when a key is missing.
 */
package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * A theme tile on the home screen. type identifies the theme and is passed on as the "id" extra
 * of the theme list screen. Serializable, because the home data is cached.
 */
public class ThemePlayObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String thumb_file_md5;
    public int type;

    public ThemePlayObject() {
    }

    public ThemePlayObject(String name, String thumb_file_md5, int type) {
        this.name = name;
        this.thumb_file_md5 = thumb_file_md5;
        this.type = type;
    }
}
