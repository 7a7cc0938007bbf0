/*
 * Adds the spot's complex_id to the shared name and thumbnail md5. Unlike the city and scene
 * models, the id has a setter and can change after construction.
 */
package com.alnora.ahjhs.total.model;

/**
 * A spot (tour type 3) offered on the home screen. Serializable, because the home data is
 * cached.
 */
public class ModelSpotObject extends ModelHomeObject {
    private static final long serialVersionUID = 1L;

    private int complex_id;

    public ModelSpotObject() {
    }

    public ModelSpotObject(int complex_id, String name, String thumb_file_md5) {
        super(name, thumb_file_md5);
        this.complex_id = complex_id;
    }

    public int getComplex_id() {
        return complex_id;
    }

    public void setComplex_id(int complex_id) {
        this.complex_id = complex_id;
    }
}
