/*
 * Adds the scene id to the shared name and thumbnail md5. The id comes only from the constructor
 * or deserialization, because it has no setter.
 */
package com.alnora.ahjhs.total.model;

/**
 * A scene (tour type 2) offered on the home screen. Serializable, because the home data is
 * cached.
 */
public class ModelSceneObject extends ModelHomeObject {
    private static final long serialVersionUID = 1L;

    private int scene_id;

    public ModelSceneObject() {
    }

    public ModelSceneObject(int scene_id, String name, String thumb_file_md5) {
        super(name, thumb_file_md5);
        this.scene_id = scene_id;
    }

    public int getScene_id() {
        return scene_id;
    }
}
