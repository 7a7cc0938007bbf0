/*
 * Plain data holder for one on-site spot, filled field by field and written out as JSON with Gson;
 * `id` stays -1 and `text` stays 0 unless a caller sets them.
 */
package com.alnora.ahjhs.service;

/**
 * Info file of an on-site spot (JSON, read with Gson by GlobalParam.readOnsiteData):
 * {"id":int,"lat":double,"lng":double,"type":int,"radius":number,"name":string,"text":0/1}.
 */
public class onsiteObject {

    /** Spot id, -1 for a new spot. */
    public int id = -1;
    public double lat;
    public double lng;
    /** Spot category. */
    public int type;
    public float radius;
    public String name = "";
    /** 1 when a brief text file lies beside the info file. */
    public int text;

    public onsiteObject() {
    }
}
