/*
 * Adapts Google Maps to AbstractMapLayout's engine-neutral calls. It returns Marker and Polyline
 * objects as opaque handles, which the base class passes back for moves, icon changes and removal.
 * Marker taps, background taps and the resting camera come in through GoogleMap's listeners and go
 * on to the base class's handlers. Each marker carries its tour object as its tag, so a tap can
 * find it again. Unlike the AMap layout, rotation reaches the marker unchanged. With a null
 * GoogleMap, nothing is registered or drawn and every call does nothing.
 */
package com.alnora.ahjhs.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.alnora.ahjhs.service.GeoCoordinate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide map on Google Maps, used outside China. It is the map's marker-click, map-click and
 * camera-idle listener; touches reach it through MySupportMapFragment.mTouchView, where the
 * screen registers it.
 */
public class GoogleMapLayout extends AbstractMapLayout implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnCameraIdleListener {

    private static final String TAG = "GoogleMapLayout";

    private GoogleMap gMap;

    /** activity is the guide screen, which also answers as the IMapAction. */
    public GoogleMapLayout(GoogleMap gMap, Activity activity) {
        super(activity);
        this.gMap = gMap;
        // Returning early means no listener is registered and scheduleMapReady is never called.
        if (gMap == null) {
            Log.e(TAG, "no GoogleMap: nothing will be shown");
            return;
        }
        // Seeds camLat, camLng and camZoom from the map's current camera before scheduleMapReady,
        // so the base class starts from the real view.
        CameraPosition p = gMap.getCameraPosition();
        camLat = p.target.latitude;
        camLng = p.target.longitude;
        camZoom = p.zoom;
        // releaseMap clears these same three listeners.
        gMap.setOnMarkerClickListener(this);
        gMap.setOnMapClickListener(this);
        gMap.setOnCameraIdleListener(this);
        scheduleMapReady();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // getTag returns what addMarker set. Returning false lets Google Maps run its default
        // marker behaviour, and true consumes the click.
        return onMarkerTapped(marker.getTag());
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The tapped position is ignored; any background tap counts the same.
        onMapTapped();
    }

    @Override
    public void onCameraIdle() {
        // The idle callback carries no position, so it is read from the map. This runs only after
        // the constructor registered it, when gMap is non-null.
        CameraPosition p = gMap.getCameraPosition();
        onCameraIdle(p.zoom, p.target.latitude, p.target.longitude);
    }

    /**
     * Builds a new list in input order; an empty input gives an empty list.
     */
    private static List<LatLng> toLatLngs(List<GeoCoordinate> coords) {
        List<LatLng> out = new ArrayList<LatLng>();
        for (GeoCoordinate c : coords) {
            out.add(new LatLng(c.getLatitude(), c.getLongitude()));
        }
        return out;
    }

    @Override
    protected Object addMarker(double lat, double lng, Bitmap icon, float rotation, Object tag) {
        if (gMap == null) {
            return null;
        }
        // Google Maps turns markers clockwise, so a heading of 90 is passed as 90 and points the
        // icon east. The AMap layout needs 270 for the same heading.
        Marker marker = gMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(icon)).rotation(rotation));
        // The tag ties the marker back to its tour object for onMarkerClick.
        marker.setTag(tag);
        return marker;
    }

    @Override
    protected void moveMarker(Object marker, double lat, double lng, float rotation) {
        // Rotation is set the same way as in addMarker. A handle that is null or not a Marker is
        // ignored.
        if (marker instanceof Marker) {
            ((Marker) marker).setPosition(new LatLng(lat, lng));
            ((Marker) marker).setRotation(rotation);
        }
    }

    @Override
    protected void setMarkerIcon(Object marker, Bitmap icon) {
        if (marker instanceof Marker) {
            ((Marker) marker).setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        }
    }

    @Override
    protected void removeMarker(Object marker) {
        if (marker instanceof Marker) {
            ((Marker) marker).remove();
        }
    }

    @Override
    protected Object addLine(List<GeoCoordinate> coords, int color, float width) {
        if (gMap == null) {
            return null;
        }
        // The Polyline is the handle that setLinePoints and removeLine later expect.
        return gMap.addPolyline(new PolylineOptions().addAll(toLatLngs(coords)).color(color).width(width));
    }

    @Override
    protected void setLinePoints(Object line, List<GeoCoordinate> coords) {
        if (line instanceof Polyline) {
            ((Polyline) line).setPoints(toLatLngs(coords));
        }
    }

    @Override
    protected void removeLine(Object line) {
        if (line instanceof Polyline) {
            ((Polyline) line).remove();
        }
    }

    @Override
    protected void engineCamera(double lat, double lng, float zoom) {
        if (gMap != null) {
            // The camera animates, and its resting position is reported through onCameraIdle.
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        }
    }

    @Override
    protected float getMaxZoom() {
        // Without a map, the ceiling is 19, the same as MapUtil's MAX_ZOOM.
        return gMap == null ? 19f : gMap.getMaxZoomLevel();
    }

    @Override
    protected void releaseMap() {
        // Listeners are detached before clear() removes every marker and line, so no callback
        // reaches this layout during teardown.
        if (gMap != null) {
            gMap.setOnMarkerClickListener(null);
            gMap.setOnMapClickListener(null);
            gMap.setOnCameraIdleListener(null);
            gMap.clear();
        }
    }
}
