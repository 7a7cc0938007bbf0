// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps.model;

/** How a new marker looks and where it stands; the stand-in draws nothing, so none of it is kept. */
public final class MarkerOptions {

    /**
     * Every setter drops its value here; the real MarkerOptions stores it for addMarker.
     */
    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions rotation(float degrees) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
