// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map (kept as data). */
public final class Polyline {

    private List<LatLng> points;
    private final int color;
    private final float width;

    private final Runnable onRemove;

    /** onRemove tells the map that holds it when it is removed. */
    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        points = new ArrayList<LatLng>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    /** Takes it off the map; nothing is drawn, so only the map's own list forgets it. */
    public void remove() {
        if (onRemove != null) {
            onRemove.run();
        }
    }
}
