// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen and map of one camera position (Web Mercator, 256 px tiles): here only the area in
 * view.
 */
public class Projection {

    static final double TILE_SIZE = 256;

    private final CameraPosition camera;
    private final int widthPx;
    private final int heightPx;

    Projection(CameraPosition camera, int widthPx, int heightPx) {
        this.camera = camera;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    public VisibleRegion getVisibleRegion() {
        // Tiles count as 256 px here, not the real 256 dp, so dense screens get a wider region.
        double world = TILE_SIZE * Math.pow(2, camera.zoom);
        double cx = mercatorX(camera.target.longitude);
        double cy = mercatorY(camera.target.latitude);
        double hw = widthPx / 2.0 / world;
        double hh = heightPx / 2.0 / world;
        // Clamped to the world's edges, so bounds never cross the 180th meridian as real ones can.
        LatLng sw = new LatLng(latitudeOf(Math.min(1, cy + hh)), longitudeOf(Math.max(0, cx - hw)));
        LatLng ne = new LatLng(latitudeOf(Math.max(0, cy - hh)), longitudeOf(Math.min(1, cx + hw)));
        return new VisibleRegion(new LatLngBounds(sw, ne));
    }

    /** 0 at longitude -180, 1 at +180. */
    static double mercatorX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    /** 0 at the top (north) of the world, 1 at the bottom. */
    static double mercatorY(double lat) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, lat));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitudeOf(double y) {
        return 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }
}
