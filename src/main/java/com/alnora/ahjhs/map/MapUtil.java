package com.alnora.ahjhs.map;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.amap.api.maps.AMap;
import com.google.android.gms.maps.GoogleMap;

/**
 * Map helpers shared by both map engines. Zoom levels are Web Mercator levels (256 dp tiles), the
 * same on AMap and Google.
 */
public class MapUtil {

    /** Zoom used when a tour has no radius. */
    public static final double DEFAULT_TOUR_ZOOM = 17;
    private static final double MIN_ZOOM = 3;
    private static final double MAX_ZOOM = 19;
    // Metres per dp at zoom 0 on the equator.
    private static final double METERS_PER_DP_ZOOM0 = 156543.03392;
    // Part of the screen left around the tour's circle.
    private static final double MARGIN = 1.2;

    private MapUtil() {
    }

    /** The zoom at which the tour's circle (centre and radius) fits the AMap view. */
    public static double getNewCompMapZoom(AMap aMap, ITourData td) {
        double max = MAX_ZOOM;
        if (aMap != null) {
            max = Math.min(max, aMap.getMaxZoomLevel());
        }
        return Math.min(max, getZoomForTour(td));
    }

    /** The zoom at which the tour's circle (centre and radius) fits the Google map view. */
    public static double getNewCompMapZoom(GoogleMap gMap, ITourData td) {
        double max = MAX_ZOOM;
        if (gMap != null) {
            max = Math.min(max, gMap.getMaxZoomLevel());
        }
        return Math.min(max, getZoomForTour(td));
    }

    /** The zoom at which a circle of the tour's radius around it fits the screen. */
    public static double getZoomForTour(ITourData td) {
        if (td == null) {
            return DEFAULT_TOUR_ZOOM;
        }
        double radius = td.getTourRadius();
        return getZoomForRadius(td.getTourLat(), radius);
    }

    /** The zoom at which a circle of radiusMeters at latitude lat fits the screen. */
    public static double getZoomForRadius(double lat, double radiusMeters) {
        if (radiusMeters <= 0) {
            return DEFAULT_TOUR_ZOOM;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        double density = dm.density > 0 ? dm.density : 1;
        double sidePx = Math.min(dm.widthPixels, dm.heightPixels);
        if (sidePx <= 0) {
            sidePx = 480;
        }
        double sideDp = sidePx / density;
        double metersPerDp = 2 * radiusMeters * MARGIN / sideDp;
        double zoom = Math.log(METERS_PER_DP_ZOOM0 * Math.cos(Math.toRadians(lat)) / metersPerDp) / Math.log(2);
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** True when my (rough) position is inside the part of the AMap in view. */
    public static boolean isOnScreen(AMap aMap) {
        GeoCoordinate me = myMapPosition();
        if (aMap == null || me == null) {
            return false;
        }
        try {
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
        if (rough == null || Math.abs(rough.getLatitude()) < 0.01 || Math.abs(rough.getLongitude()) < 0.01) {
            return null;
        }
        return GeoCoordinate.autoConvertCoord(rough.getLatitude(), rough.getLongitude());
    }
}
