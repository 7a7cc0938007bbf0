/*
 * Static helpers for distance and bearing between points, plus wrappers around the map choice and
 * datum conversion held elsewhere. compDist is the base measure. The bearing methods call it
 * first, so invalid or too-close points yield -1000 instead of an angle. The versions without a
 * start point read the rough position from GlobalParam and treat 0,0 as unknown.
 */
package com.alnora.ahjhs.service;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.data.ITourData;

/**
 * Location maths (distances, bearings, datum conversion) and a few shared location flags.
 */
public class LocalLocationService {

    /**
     * Equatorial radius in metres, used as the radius of a sphere.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /** Whether the user is inside the area of the app's main tour object now. */
    public static boolean getSceneArea() {
        MyApp app = MyApp.getInstance();
        ITourData main = app == null ? null : app.getMainTourData("getSceneArea");
        // False when the app or its main tour object is not available.
        return main != null && MyApp.inScene(main);
    }

    /**
     * Map type chosen for the location service, GlobalParam's last map (set at each network fix):
     * -1 not set, 1 Google, other values AMap.
     */
    public static int getMapType() {
        return GlobalParam.getAppLastMap();
    }

    public static void setMapType(int type) {
        GlobalParam.setAppLastMap(type);
    }

    private static boolean isValid(double lat, double lng) {
        // NaN or out-of-range values fail; a 999 latitude fails the 90 degree bound.
        return !(Double.isNaN(lat) || Double.isNaN(lng))
                && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
    }

    /**
     * Great-circle distance in metres. Coordinates outside the valid range (such as the 999
     * "no position" marker) give Double.MAX_VALUE.
     */
    public static double compDist(double lat1, double lng1, double lat2, double lng2) {
        if (!isValid(lat1, lng1) || !isValid(lat2, lng2)) {
            return Double.MAX_VALUE;
        }
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat1 - radLat2;
        double dLng = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula: s is the central angle in radians. Example: two points 0.001 degree
        // of latitude apart give s of about 1.745e-5 and a distance of about 111.3 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLng / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /** Distance in metres (non-negative); same measure as compDist. */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        return compDist(lat1, lng1, lat2, lng2);
    }

    /** Initial bearing from the first point to the second, 0..359 degrees clockwise from north. */
    private static int bearing(double latFrom, double lngFrom, double latTo, double lngTo) {
        double phi1 = Math.toRadians(latFrom);
        double phi2 = Math.toRadians(latTo);
        double dLng = Math.toRadians(lngTo - lngFrom);
        double y = Math.sin(dLng) * Math.cos(phi2);
        // y and x are the east and north parts of the initial direction; atan2 then gives degrees
        // in -180..180.
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng);
        double deg = Math.toDegrees(Math.atan2(y, x));
        int angle = (int) Math.round(deg);
        // Folds every angle into 0..359: -90 becomes 270, and 359.6 rounds to 360, which becomes
        // 0.
        angle = ((angle % 360) + 360) % 360;
        return angle;
    }

    /**
     * Bearing 0..359 from the first point to the second. -1000 when the points are closer than
     * minDist metres (no meaningful direction).
     */
    public static int directionAngle(double latFrom, double lngFrom, double latTo, double lngTo,
                                     int minDist) {
        double dist = compDist(latFrom, lngFrom, latTo, lngTo);
        // Invalid points also return -1000, because compDist marks them with MAX_VALUE.
        if (dist == Double.MAX_VALUE || dist < minDist) {
            return -1000;
        }
        return bearing(latFrom, lngFrom, latTo, lngTo);
    }

    /**
     * {bearing, distance in metres} from the first point to the second; the bearing is -1000
     * when the points are closer than minDist.
     */
    public static double[] directionAngleTest(double latFrom, double lngFrom, double latTo,
                                              double lngTo, int minDist) {
        double dist = compDist(latFrom, lngFrom, latTo, lngTo);
        double angle;
        if (dist == Double.MAX_VALUE || dist < minDist) {
            angle = -1000;
        } else {
            angle = bearing(latFrom, lngFrom, latTo, lngTo);
        }
        // The distance is MAX_VALUE when either point is invalid.
        return new double[]{angle, dist};
    }

    /**
     * Bearing 0..359 from the current rough position to the point; 0 when no position is known.
     */
    public static int directionAngle(double lat, double lng) {
        GeoCoordinate here = GlobalParam.getInstance().getLocationRough();
        // A position of exactly 0,0 counts as no position.
        if (here == null || (here.getLatitude() == 0 && here.getLongitude() == 0)) {
            return 0;
        }
        // With minDist 0 the inner call gives -1000 only for invalid coordinates, and that becomes
        // 0 here, the same result as no position.
        int angle = directionAngle(here.getLatitude(), here.getLongitude(), lat, lng, 0);
        return angle < 0 ? 0 : angle;
    }

    /**
     * Bearing 0..359 from the current rough position to the point; -1000 when no position is
     * known or the point is closer than minDist metres.
     */
    public static int directionAngleTo(double lat, double lng, int minDist) {
        GeoCoordinate here = GlobalParam.getInstance().getLocationRough();
        if (here == null || (here.getLatitude() == 0 && here.getLongitude() == 0)) {
            return -1000;
        }
        return directionAngle(here.getLatitude(), here.getLongitude(), lat, lng, minDist);
    }

    /**
     * Converts a fix between map datums inside mainland China and keeps its accuracy.
     * toGcj true: WGS-84 to GCJ-02; false: GCJ-02 (AMap fixes) to WGS-84. Points outside China
     * are unchanged.
     */
    public static GeoCoordinate autoConvertCoord(double lat, double lng, int accuracy,
                                                 boolean toGcj) {
        GeoCoordinate coord;
        if (toGcj) {
            coord = GeoCoordinate.autoConvertCoord(lat, lng);
        } else {
            coord = GeoCoordinate.autoEncryptCoord(lat, lng);
        }
        // The accuracy is set on the result so it travels with the converted point.
        coord.setAccuracy(accuracy);
        return coord;
    }
}
