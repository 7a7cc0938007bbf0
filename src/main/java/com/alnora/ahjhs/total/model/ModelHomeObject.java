/*
 * Abstract base that holds the name and thumbnail md5. Subclasses add only their id field and pass
 * both values up through the protected constructor.
 */
package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * What the objects offered on the home screen (ModelCityObject, ModelSceneObject,
 * ModelSpotObject) share besides their id: the name and the md5 of the thumbnail. The home data
 * is cached with ObjectOutputStream, so they must stay Serializable.
 */
public abstract class ModelHomeObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String thumb_file_md5;

    /**
     * Subclass no-arg constructors call this one implicitly, which leaves both fields null.
     */
    protected ModelHomeObject() {
    }

    protected ModelHomeObject(String name, String thumb_file_md5) {
        this.name = name;
        this.thumb_file_md5 = thumb_file_md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * There is no setter, so the md5 comes only from the constructor or deserialization.
     */
    public String getThumb_file_md5() {
        return thumb_file_md5;
    }
}
