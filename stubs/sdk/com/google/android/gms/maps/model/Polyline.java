// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

/** A line on the map; nothing is drawn, so its points are not kept. */
public final class Polyline {

    private final Runnable onRemove;

    /** onRemove tells the map that holds it when it is removed. */
    public Polyline(Runnable onRemove) {
        this.onRemove = onRemove;
    }

    /**
     * The points are dropped here; the real Polyline redraws along them.
     */
    public void setPoints(List<LatLng> points) {
    }

    /** Takes it off the map; nothing is drawn, so only the map's own list forgets it. */
    public void remove() {
        if (onRemove != null) {
            onRemove.run();
        }
    }
}
