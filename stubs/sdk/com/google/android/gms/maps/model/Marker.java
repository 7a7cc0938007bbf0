// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps.model;

/** A point marker on the map; nothing is drawn, so only its tag is kept. */
public final class Marker {

    private Object tag;

    private final Runnable onRemove;

    /** onRemove tells the map that holds it when it is removed. */
    public Marker(Runnable onRemove) {
        this.onRemove = onRemove;
    }

    /**
     * Position, rotation and icon are dropped here; the real Marker moves and redraws with them.
     */
    public void setPosition(LatLng latLng) {
    }

    public void setRotation(float degrees) {
    }

    public void setIcon(BitmapDescriptor descriptor) {
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Takes it off the map; nothing is drawn, so only the map's own list forgets it. */
    public void remove() {
        if (onRemove != null) {
            onRemove.run();
        }
    }
}
