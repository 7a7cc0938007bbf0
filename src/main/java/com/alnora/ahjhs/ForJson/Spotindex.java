/*
 * Plain data holder that Gson fills by field name, so the snake_case fields must match the JSON
 * keys. The text getters return empty text in place of null, so callers never get a null name or
 * icon file.
 */
package com.alnora.ahjhs.ForJson;

import java.io.Serializable;

/**
 * One spot category of the map legend: id (the spots' tour_data_type), name and its two icons
 * (file names in DefinitionAdv.getMainResourcefolder(), normal and selected). web_check is the
 * category's default state (1 = shown); checked is the current one.
 */
public class Spotindex implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name = "";
    private String spot_icon_web = "";
    private String spot_icon_web_select = "";
    /**
     * These defaults hold when a key is absent from the JSON: shown and checked.
     */
    private int web_check = 1;
    /**
     * Gson does not derive this from web_check; SpotTypeClass aligns the two after loading.
     */
    private boolean checked = true;

    public Spotindex() {
    }

    public Spotindex(int id, String name, String spotIconWeb, String spotIconWebSelect, int webCheck) {
        this.id = id;
        this.name = name;
        this.spot_icon_web = spotIconWeb;
        this.spot_icon_web_select = spotIconWebSelect;
        this.web_check = webCheck;
        // Any code other than 1, e.g. 0 or 2, starts unchecked.
        this.checked = webCheck == 1;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getSpot_icon_web() {
        return spot_icon_web == null ? "" : spot_icon_web;
    }

    public String getSpot_icon_web_select() {
        return spot_icon_web_select == null ? "" : spot_icon_web_select;
    }

    /** Shown by default. */
    public boolean isWebCheck() {
        return web_check == 1;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
