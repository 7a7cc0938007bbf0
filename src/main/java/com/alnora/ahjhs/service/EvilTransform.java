/*
 * Converts coordinates between WGS-84, GCJ-02 and BD-09 with a closed-form polynomial offset.
 * transform applies the WGS-84 to GCJ-02 shift computed by delta. gcj2wgs inverts it by repeated
 * forward shifts, since there is no direct inverse. baidu2earth first undoes the BD-09 offset and
 * rotation to reach GCJ-02, then calls gcj2wgs. Every conversion that goes through GCJ-02 skips
 * the shift outside a rough bounding box.
 */
package com.alnora.ahjhs.service;

/**
 * Conversions between the world datum WGS-84 (GPS), the Chinese map datum GCJ-02 (AMap) and
 * Baidu's BD-09. Points outside China's rough bounds are left unchanged by the GCJ-02 shift.
 */
public class EvilTransform {

    private static final double PI = Math.PI;
    /**
     * Pi scaled by 3000/180, used in the BD-09 radius and angle terms.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /** Krasovsky 1940 ellipsoid. */
    private static final double A = 6378245.0;
    /**
     * Squared eccentricity of that ellipsoid.
     */
    private static final double EE = 0.00669342162296594323;

    private static boolean outOfChina(double lat, double lng) {
        // A coarse box from 72.004 to 137.8347 east and 0.8293 to 55.8271 north; it is wider than
        // China, so a point inside it is not necessarily in China.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320.0 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y
                + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    /** GCJ-02 offset {dLat, dLng} of a WGS-84 point. */
    private static double[] delta(double lat, double lng) {
        // Both polynomials are evaluated around 105 E, 35 N, so x is the longitude offset and y
        // the latitude offset from that point.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The polynomial results are in metres; dividing by the meridian radius of curvature here,
        // and by the radius of the parallel below, turns them into degrees at this latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLng};
    }

    /** WGS-84 to GCJ-02. */
    public static GeoCoordinate transform(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new GeoCoordinate(lat, lng);
        }
        double[] d = delta(lat, lng);
        return new GeoCoordinate(lat + d[0], lng + d[1]);
    }

    /** GCJ-02 to WGS-84, refined until the forward shift matches within about 1 cm. */
    public static GeoCoordinate gcj2wgs(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new GeoCoordinate(lat, lng);
        }
        double wgsLat = lat;
        double wgsLng = lng;
        for (int i = 0; i < 10; i++) {
            GeoCoordinate g = transform(wgsLat, wgsLng);
            double errLat = g.getLatitude() - lat;
            double errLng = g.getLongitude() - lng;
            // Subtracting the forward error moves the guess toward the WGS-84 point; the offset
            // changes slowly with position, so a few passes are enough.
            wgsLat -= errLat;
            wgsLng -= errLng;
            // 1e-7 degree is about 1.1 cm of latitude (1e-7 × 111 km); after 10 passes the last
            // guess is returned even if it is not that close.
            if (Math.abs(errLat) < 1e-7 && Math.abs(errLng) < 1e-7) {
                break;
            }
        }
        return new GeoCoordinate(wgsLat, wgsLng);
    }

    /** AMap (GCJ-02) coordinates to WGS-84. */
    public static GeoCoordinate gaode2earth(double lat, double lng) {
        return gcj2wgs(lat, lng);
    }

    /** Baidu (BD-09) coordinates to WGS-84. */
    public static GeoCoordinate baidu2earth(double lat, double lng) {
        // The fixed 0.0065 and 0.006 offsets and the small radius and angle terms undo the BD-09
        // shift, leaving a GCJ-02 point in polar form.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gcjLng = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);
        return gcj2wgs(gcjLat, gcjLng);
    }
}
