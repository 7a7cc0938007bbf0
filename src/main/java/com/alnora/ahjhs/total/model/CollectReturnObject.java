/*
 * Plain serializable pair that identifies one favourite by object type and id. DecodeJSONObject
 * fills it through the setters, and GetRouteLineCollectAsyncTask keys it by both values.
 */
package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * One entry of the user's favourites ("I want to go"). Stored in MyApp's collect list under the
 * key "object_type_id,complex_id", which is written to a cache file, so it must stay
 * Serializable.
 */
public class CollectReturnObject implements Serializable {
    /**
     * Keep this fixed: a changed value makes cached lists written earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int complex_id;
    private int object_type_id;

    public CollectReturnObject() {
    }

    public CollectReturnObject(int complex_id, int object_type_id) {
        this.complex_id = complex_id;
        this.object_type_id = object_type_id;
    }

    public int getComplex_id() {
        return complex_id;
    }

    public void setComplex_id(int complex_id) {
        this.complex_id = complex_id;
    }

    public int getObject_type_id() {
        return object_type_id;
    }

    public void setObject_type_id(int object_type_id) {
        this.object_type_id = object_type_id;
    }
}
