// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps.model;

/** A marker picture; the stand-in draws nothing, so the bitmap is not kept. */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
