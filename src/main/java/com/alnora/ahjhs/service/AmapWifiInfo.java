/*
 * Holds the latest network fix and its geocoded address fields, and decides from them whether the
 * user is in China. isChina prefers the reported country text and falls back to the box test in
 * Rectangle on the stored position. resetLastMap turns that answer into the map choice kept in
 * GlobalParam.
 */
package com.alnora.ahjhs.service;

/**
 * The last AMap network (Wi-Fi or cell) fix with its reverse-geocoded address. Latitude and
 * longitude are stored in WGS-84 (see MyApp.checkCityInfo).
 */
public class AmapWifiInfo {

    private double lat = 0;
    private double lng = 0;
    /**
     * -1 until a fix with an accuracy is stored.
     */
    private int accuracy = -1;
    private long lastTimer = 0;
    private boolean location = false;

    private String address = "";
    private String country = "";
    private String cityCode = "";
    private String cityName = "";
    /**
     * Public, unlike the other address fields, and has no accessors.
     */
    public String provinceName = "";
    private String countyCode = "";
    private String countyName = "";

    public AmapWifiInfo() {
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    /** Time of the fix in ms, 0 when there is none. */
    public long getLastTimer() {
        return lastTimer;
    }

    public void setLastTimer(long lastTimer) {
        this.lastTimer = lastTimer;
    }

    /** Whether a successful fix has been stored. */
    public boolean isLocation() {
        return location;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    /**
     * Whether the fix is in China: from the reported country when there is one, otherwise from
     * the position (false without a fix).
     */
    public boolean isChina() {
        // Example: country " China " trims to "China" and gives true; "Japan" gives false without
        // looking at the position.
        if (country != null && country.trim().length() > 0) {
            String c = country.trim();
            return c.equals("中国") || c.equalsIgnoreCase("China")
                    || c.equalsIgnoreCase("People's Republic of China");
        }
        // With neither the success flag nor a fix time set, the default zero position is not
        // tested; either one alone lets the stored lat and lng be checked.
        if (!location && lastTimer == 0) {
            return false;
        }
        // A stored 0,0 lies outside every China box and gives false.
        return Rectangle.IsInsideChina(new GeoCoordinate(lat, lng));
    }

    /**
     * Called after each new network fix, its country set and its position not yet: a fix with a
     * country keeps the map for where the user is, 1 Google outside China, 0 AMap inside, as
     * GlobalParam's last map.
     */
    public void resetLastMap() {
        // Example: country "中国" stores 0 and "France" stores 1; an empty or null country leaves
        // the last map unchanged.
        if (country != null && country.trim().length() > 0) {
            GlobalParam.setAppLastMap(isChina() ? 0 : 1);
        }
    }
}
