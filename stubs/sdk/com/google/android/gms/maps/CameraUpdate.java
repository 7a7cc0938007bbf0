// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera. */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera after this move. */
    CameraPosition apply(float minZoom, float maxZoom) {
        // Zoom clamps to fixed bounds; the real map's limits vary with map type.
        return new CameraPosition(target, Math.max(minZoom, Math.min(maxZoom, zoom)));
    }
}
