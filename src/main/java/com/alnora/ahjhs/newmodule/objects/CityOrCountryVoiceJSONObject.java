/*
 * Holds one voice entry: an id, a type code, a name and a thumbnail key, set through public fields
 * or the four-argument constructor. toString lists all four fields.
 */
package com.alnora.ahjhs.newmodule.objects;

import java.io.Serializable;

/**
 * One voice-guide entry of the home page (index data slot 9) or of TourDataTool: a city, country,
 * scene or spot that has real-voice audio. Serializable: lists of it are cached with the home data
 * and passed to NewModuleSpotActivity as the "objects" extra.
 */
public class CityOrCountryVoiceJSONObject implements Serializable {

    /**
     * A fixed value keeps cached serialized lists readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** Id of the object within its type. */
    public int complex_id;

    /** Tour type code: 0 city, 1 country, 2 scene, 3 spot, 13 route. */
    public int object_type_id;

    /** Display name. */
    public String name;

    /** Md5 key of the thumbnail image. */
    public String thumb_md5;

    /**
     * Leaves the numeric fields at 0 and the strings at null until they are set.
     */
    public CityOrCountryVoiceJSONObject() {
    }

    public CityOrCountryVoiceJSONObject(int complex_id, int object_type_id, String name, String thumb_md5) {
        this.complex_id = complex_id;
        this.object_type_id = object_type_id;
        this.name = name;
        this.thumb_md5 = thumb_md5;
    }

    @Override
    public String toString() {
        return "CityOrCountryVoiceJSONObject{complex_id=" + complex_id + ", object_type_id=" + object_type_id
                + ", name=" + name + ", thumb_md5=" + thumb_md5 + "}";
    }
}
