package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * A scene (tour type 2) offered on the home screen. Serializable, because the home data is
 * cached.
 */
public class ModelSceneObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private int scene_id;
    private String name;
    private String thumb_file_md5;

    public ModelSceneObject() {
    }

    public ModelSceneObject(int scene_id, String name, String thumb_file_md5) {
        this.scene_id = scene_id;
        this.name = name;
        this.thumb_file_md5 = thumb_file_md5;
    }

    public int getScene_id() {
        return scene_id;
    }

    public void setScene_id(int scene_id) {
        this.scene_id = scene_id;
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
