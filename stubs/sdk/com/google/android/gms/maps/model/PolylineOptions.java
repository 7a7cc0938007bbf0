// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps.model;

/** Points, colour and width of a new line; the stand-in draws nothing, so none of it is kept. */
public final class PolylineOptions {

    /**
     * Setters keep nothing here, unlike the real PolylineOptions.
     */
    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        return this;
    }

    public PolylineOptions color(int argb) {
        return this;
    }

    public PolylineOptions width(float widthPx) {
        return this;
    }
}
