/*
 * Mutable triple of display name, object id and type code, with a getter and setter for each
 * field. The no-arg constructor leaves name null and both numbers 0.
 */
package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * One searchable entry, built by the tour data's search bank (ITourData.readSearchBank).
 */
public class SearchResultObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private int id;
    private int type;

    public SearchResultObject() {
    }

    /**
     * name is stored as given, so a null name stays null.
     */
    public SearchResultObject(String name, int id, int type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
