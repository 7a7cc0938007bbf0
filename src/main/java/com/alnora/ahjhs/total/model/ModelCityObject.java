package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * A city (tour type 0) offered on the home screen. The home data is cached with
 * ObjectOutputStream, so it must stay Serializable.
 */
public class ModelCityObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private int city_id;
    private String name;
    private String thumb_file_md5;

    public ModelCityObject() {
    }

    public ModelCityObject(int city_id, String name, String thumb_file_md5) {
        this.city_id = city_id;
        this.name = name;
        this.thumb_file_md5 = thumb_file_md5;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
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
