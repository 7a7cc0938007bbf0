// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera. */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this move, for a map view of widthPx x heightPx. */
    CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float minZoom, float maxZoom) {
        if (bounds == null) {
            LatLng t = target != null ? target : current.target;
            float z = Float.isNaN(zoom) ? current.zoom : zoom;
            return new CameraPosition(t, Math.max(minZoom, Math.min(maxZoom, z)));
        }
        double x1 = Projection.mercatorX(bounds.southwest.longitude);
        double x2 = Projection.mercatorX(bounds.northeast.longitude);
        double y1 = Projection.mercatorY(bounds.northeast.latitude);
        double y2 = Projection.mercatorY(bounds.southwest.latitude);
        LatLng center = new LatLng(Projection.latitudeOf((y1 + y2) / 2), Projection.longitudeOf((x1 + x2) / 2));
        double dx = Math.abs(x2 - x1);
        double dy = Math.abs(y2 - y1);
        double w = Math.max(1, widthPx - 2 * padding);
        double h = Math.max(1, heightPx - 2 * padding);
        float z = maxZoom;
        if (dx > 0 || dy > 0) {
            double zx = dx > 0 ? log2(w / (Projection.TILE_SIZE * dx)) : maxZoom;
            double zy = dy > 0 ? log2(h / (Projection.TILE_SIZE * dy)) : maxZoom;
            z = (float) Math.min(zx, zy);
        }
        return new CameraPosition(center, Math.max(minZoom, Math.min(maxZoom, z)));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
