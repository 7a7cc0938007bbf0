/*
 * Computes map geometry for both engines in plain Web Mercator. x() and y() map longitude and
 * latitude to a 0..1 world, and that world is scaled by 256 dp times 2^zoom. Screen size in dp
 * comes from the system display metrics. From these, it works out the zoom that fits a tour's box,
 * the corners visible around a centre and the on-screen distance between two points. The
 * isOnScreen pair instead asks the live map projection whether the rough device position lies in
 * view.
 */
package com.alnora.ahjhs.map;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.Rectangle;
import com.amap.api.maps.AMap;
import com.google.android.gms.maps.GoogleMap;

/**
 * Map helpers shared by both map engines. Zoom levels are Web Mercator levels (256 dp tiles), the
 * same on AMap and Google; the map fills the screen.
 */
public class MapUtil {

    /** Zoom used when a tour has no area. */
    public static final double DEFAULT_TOUR_ZOOM = 17;
    /**
     * Every fitted zoom is clamped to 3..19. The value 19 is also the ceiling used when no map is
     * given.
     */
    private static final double MIN_ZOOM = 3;
    private static final double MAX_ZOOM = 19;
    /** Width in dp of the world at zoom 0. */
    private static final double TILE_DP = 256;
    // The area takes 1/MARGIN of the screen.
    private static final double MARGIN = 1.2;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private MapUtil() {
    }

    /** The zoom at which the tour's area fits the AMap view. */
    public static double getNewCompMapZoom(AMap aMap, ITourData td) {
        // The fitted zoom is capped at the maximum this map reports, or at 19 when there is no
        // map.
        return Math.min(aMap == null ? MAX_ZOOM : aMap.getMaxZoomLevel(), getZoomForTour(td));
    }

    /** The zoom at which the tour's area fits the Google map view. */
    public static double getNewCompMapZoom(GoogleMap gMap, ITourData td) {
        return Math.min(gMap == null ? MAX_ZOOM : gMap.getMaxZoomLevel(), getZoomForTour(td));
    }

    /** The zoom at which the tour's area (its box, else its centre and radius) fits the screen. */
    public static double getZoomForTour(ITourData td) {
        if (td == null) {
            return DEFAULT_TOUR_ZOOM;
        }
        Rectangle r = td.getRectangle();
        // When north equals south the box has no height, and the tour gets DEFAULT_TOUR_ZOOM
        // instead of a fit.
        if (r.getNorth() == r.getSouth()) {
            return DEFAULT_TOUR_ZOOM;
        }
        return getZoomForBox(r.getSouth(), r.getWest(), r.getNorth(), r.getEast());
    }

    /** The zoom at which the box (degrees) fits the screen with a margin. */
    public static double getZoomForBox(double south, double west, double north, double east) {
        // Worked example: a box 0.01° of longitude wide spans 0.01/360 of the world. Times 256 and
        // 1.2, that is about 0.00853 dp at zoom 0. On a 360 dp wide screen, log2(360/0.00853)
        // gives a zoom of about 15.37.
        double dx = Math.abs(x(east) - x(west)) * TILE_DP * MARGIN;
        double dy = Math.abs(y(south) - y(north)) * TILE_DP * MARGIN;
        // The smaller of the width fit and the height fit is taken, so both sides fit. The 1e-9
        // floor stops a zero-size side from dividing by zero; the huge zoom it gives is cut to 19
        // by the clamp below.
        double zoom = Math.min(log2(screenDp(true) / Math.max(dx, 1e-9)), log2(screenDp(false) / Math.max(dy, 1e-9)));
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** The corners (south-west, north-east) of what the screen shows around the centre at this zoom. */
    public static GeoCoordinate[] visibleArea(double lat, double lng, double zoom) {
        // hw and hh are half the screen width and height as fractions of the world. y grows
        // southward, so y(lat) + hh is the south edge. At zoom 0 a 360 dp wide screen gives hw =
        // 360/2/256 ≈ 0.703, about 253° either side of the centre.
        double world = TILE_DP * Math.pow(2, zoom);
        double hw = screenDp(true) / 2 / world;
        double hh = screenDp(false) / 2 / world;
        return new GeoCoordinate[]{new GeoCoordinate(lat(y(lat) + hh), lng - hw * 360),
                new GeoCoordinate(lat(y(lat) - hh), lng + hw * 360)};
    }

    /** How far apart (dp) two points are on the map at this zoom. */
    public static double dpDistance(double lat1, double lng1, double lat2, double lng2, double zoom) {
        // At zoom 0, two equator points 180° apart are 0.5 of the world apart, which is 128 dp.
        // Each zoom level doubles that distance.
        return Math.hypot(x(lng1) - x(lng2), y(lat1) - y(lat2)) * TILE_DP * Math.pow(2, zoom);
    }

    private static double screenDp(boolean width) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int px = width ? dm.widthPixels : dm.heightPixels;
        // Falls back to 360 dp when the width or height reads 0, and to a density of 1 when
        // density is not positive.
        return px > 0 ? px / (dm.density > 0 ? dm.density : 1) : 360;
    }

    // Web Mercator, the world 0..1 from west and from north.
    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        // Latitude is clamped to ±85 so sin never reaches ±1 and the log stays finite.
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double lat(double y) {
        // This is the inverse of y(). y = 0.5 gives latitude 0, and y = 0 gives about 85.05°
        // north.
        return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    /** True when my (rough) position is inside the part of the AMap in view. */
    public static boolean isOnScreen(AMap aMap) {
        GeoCoordinate me = myMapPosition();
        if (aMap == null || me == null) {
            return false;
        }
        try {
            // Any RuntimeException from the projection counts as not on screen.
            return aMap.getProjection().getVisibleRegion().latLngBounds
                    .contains(new com.amap.api.maps.model.LatLng(me.getLatitude(), me.getLongitude()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** True when my (rough) position is inside the part of the Google map in view. */
    public static boolean isOnScreen(GoogleMap gMap) {
        GeoCoordinate me = myMapPosition();
        if (gMap == null || me == null) {
            return false;
        }
        return gMap.getProjection().getVisibleRegion().latLngBounds
                .contains(new com.google.android.gms.maps.model.LatLng(me.getLatitude(), me.getLongitude()));
    }

    /** My rough position in map coordinates, or null when there is none. */
    private static GeoCoordinate myMapPosition() {
        GeoCoordinate rough = GlobalParam.getInstance().getLocationRough();
        // A latitude or longitude within 0.01° of zero is treated as no position at all.
        if (rough == null || Math.abs(rough.getLatitude()) < 0.01 || Math.abs(rough.getLongitude()) < 0.01) {
            return null;
        }
        // The rough position goes through GeoCoordinate.autoConvertCoord before it is compared
        // with the map's bounds.
        return GeoCoordinate.autoConvertCoord(rough.getLatitude(), rough.getLongitude());
    }
}
