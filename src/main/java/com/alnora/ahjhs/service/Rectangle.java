/*
 * An immutable latitude/longitude box with a point test and an overlap test, plus a mainland China
 * test built from two tables of boxes. IsInsideChina asks whether a point falls in any region box,
 * then rejects it if it also falls in any exclusion box.
 */
package com.alnora.ahjhs.service;

/**
 * A latitude/longitude box. The constructor takes two opposite corners in any order.
 */
public class Rectangle {

    /**
     * The constructors always keep north >= south and east >= west, so a box crossing the 180
     * meridian cannot be expressed.
     */
    private final double north;
    private final double south;
    private final double west;
    private final double east;

    /** Mainland China, as a union of boxes. */
    private static final Rectangle[] CHINA_REGION = {
            new Rectangle(49.220400, 79.446200, 42.889900, 96.330000),
            new Rectangle(54.141500, 109.687200, 39.374200, 135.000200),
            new Rectangle(42.889900, 73.124600, 29.529700, 124.143255),
            new Rectangle(29.529700, 82.968400, 26.718600, 97.035200),
            new Rectangle(29.529700, 97.025300, 20.414096, 124.367395),
            new Rectangle(20.414096, 107.975793, 17.871542, 111.744104),
    };

    /** Parts of those boxes that lie outside the mainland (Taiwan and border areas). */
    private static final Rectangle[] CHINA_EXCLUDE = {
            new Rectangle(25.398623, 119.921265, 21.785006, 122.497559),
            new Rectangle(22.284000, 101.865200, 20.098800, 106.665000),
            new Rectangle(21.542200, 106.452500, 20.487800, 108.051000),
            new Rectangle(55.817500, 109.032300, 50.325700, 119.127000),
            new Rectangle(55.817500, 127.456800, 49.557400, 137.022700),
            new Rectangle(44.892200, 131.266200, 42.569200, 137.022700),
    };

    public Rectangle(double lat1, double lng1, double lat2, double lng2) {
        // Example: corners (20, 110) and (30, 100) give north 30, south 20, west 100 and east 110.
        this.north = Math.max(lat1, lat2);
        this.south = Math.min(lat1, lat2);
        this.west = Math.min(lng1, lng2);
        this.east = Math.max(lng1, lng2);
    }

    public Rectangle(GeoCoordinate corner1, GeoCoordinate corner2) {
        this(corner1.getLatitude(), corner1.getLongitude(),
                corner2.getLatitude(), corner2.getLongitude());
    }

    public double getNorth() {
        return north;
    }

    public double getSouth() {
        return south;
    }

    public double getWest() {
        return west;
    }

    public double getEast() {
        return east;
    }

    public boolean contains(double lat, double lng) {
        // All four edges are inclusive.
        return lat <= north && lat >= south && lng >= west && lng <= east;
    }

    /** Whether the two boxes overlap (touching counts). False when either is null. */
    public static boolean Intersect(Rectangle r1, Rectangle r2) {
        if (r1 == null || r2 == null) {
            return false;
        }
        // Example: two boxes that share only the edge at longitude 110 give true.
        return r1.west <= r2.east && r2.west <= r1.east
                && r1.south <= r2.north && r2.south <= r1.north;
    }

    /** Whether the point lies in mainland China, where maps use the GCJ-02 datum. */
    public static boolean IsInsideChina(GeoCoordinate coord) {
        if (coord == null) {
            return false;
        }
        double lat = coord.getLatitude();
        double lng = coord.getLongitude();
        for (Rectangle r : CHINA_REGION) {
            // The whole exclusion table is checked, so whichever region box matches first, the
            // result is the same. Example: 23.5, 121.0 lies in the fifth region box but also in
            // the first exclusion box, so it gives false.
            if (r.contains(lat, lng)) {
                for (Rectangle ex : CHINA_EXCLUDE) {
                    if (ex.contains(lat, lng)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
