// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps.model;

/** A point in degrees. */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored unchanged; the real class clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
