package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * A spot (tour type 3) offered on the home screen. Serializable, because the home data is
 * cached.
 */
public class ModelSpotObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private int complex_id;
    private String name;
    private String thumb_file_md5;

    public ModelSpotObject() {
    }

    public ModelSpotObject(int complex_id, String name, String thumb_file_md5) {
        this.complex_id = complex_id;
        this.name = name;
        this.thumb_file_md5 = thumb_file_md5;
    }

    public int getComplex_id() {
        return complex_id;
    }

    public void setComplex_id(int complex_id) {
        this.complex_id = complex_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb_file_md5() {
        return thumb_file_md5;
    }

    public void setThumb_file_md5(String thumb_file_md5) {
        this.thumb_file_md5 = thumb_file_md5;
    }
}
