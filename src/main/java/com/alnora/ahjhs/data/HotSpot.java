/*
 * Carries one highlighted child's id, type code, name and thumbnail keys as plain public fields;
 * name and thumb_image_file_md5 start as empty strings rather than null.
 */
package com.alnora.ahjhs.data;

import java.io.Serializable;

/**
 * A highlighted child (city, scene or spot) of a country, city or scene, shown as a card with
 * its thumbnail. Cached with the home data, so Serializable.
 */
public class HotSpot implements Serializable {

    private static final long serialVersionUID = 1L;

    public int complex_id;
    public int object_type_id;
    public String name = "";
    public String thumb_image_file_md5 = "";
    /** Numeric id of the thumbnail, used when there is no md5. */
    public long thumb_image_file_id;

    public HotSpot() {
    }
}
