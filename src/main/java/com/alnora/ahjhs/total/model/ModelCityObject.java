/*
 * Adds the city id to the shared name and thumbnail md5. Gson fills it from the home reply's
 * "season" array by matching field names to keys.
 */
package com.alnora.ahjhs.total.model;

/**
 * A city (tour type 0) offered on the home screen. The home data is cached with
 * ObjectOutputStream, so it must stay Serializable.
 */
public class ModelCityObject extends ModelHomeObject {
    private static final long serialVersionUID = 1L;

    private int city_id;

    public ModelCityObject() {
    }

    public ModelCityObject(int city_id, String name, String thumb_file_md5) {
        super(name, thumb_file_md5);
        this.city_id = city_id;
    }

    public int getCity_id() {
        return city_id;
    }
}
