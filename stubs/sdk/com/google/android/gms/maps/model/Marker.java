// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A point marker on the map (kept as data). */
public final class Marker {

    private LatLng position;
    private float rotation;
    private Object tag;
    private Bitmap icon;

    private final Runnable onRemove;

    /** onRemove tells the map that holds it when it is removed. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        position = options.getPosition();
        rotation = options.getRotation();
        icon = options.getIcon() == null ? null : options.getIcon().bitmap;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor.bitmap;
    }

    /** The picture (a stand-in's own accessor: the map keeps markers as data). */
    public Bitmap getIcon() {
        return icon;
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
