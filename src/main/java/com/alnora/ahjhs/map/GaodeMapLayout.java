/*
 * Adapts AMap to AbstractMapLayout's engine-neutral calls. The base class asks for markers, lines
 * and camera moves through the protected overrides. Each override returns the AMap object as an
 * opaque handle, and later calls pass that handle back. Events flow the other way: AMap calls the
 * listener methods, which forward taps, touches and the settled camera to the base class's
 * handlers. A marker tap finds its tour object because addMarker stores the tag on the marker. A
 * null AMap is accepted; the layout then draws nothing, every add returns null and every update
 * ignores its handle.
 */
package com.alnora.ahjhs.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;

import com.alnora.ahjhs.service.GeoCoordinate;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide map on AMap (Gaode), used in China. It is the AMap's marker-click, map-click, touch
 * and camera-change listener.
 */
public class GaodeMapLayout extends AbstractMapLayout implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, AMap.OnMapTouchListener, AMap.OnCameraChangeListener {

    private static final String TAG = "GaodeMapLayout";

    private AMap aMap;

    /** activity is the guide screen, which also answers as the IMapAction. */
    public GaodeMapLayout(AMap aMap, Activity activity) {
        super(activity);
        this.aMap = aMap;
        // Returning early leaves camLat, camLng and camZoom as the base class set them, registers
        // no listeners and never calls scheduleMapReady.
        if (aMap == null) {
            Log.e(TAG, "no AMap: nothing will be shown");
            return;
        }
        // The current camera seeds the shared fields before scheduleMapReady runs, so the base
        // class starts from where AMap already is. A null position leaves the fields unchanged.
        CameraPosition p = aMap.getCameraPosition();
        if (p != null) {
            camLat = p.target.latitude;
            camLng = p.target.longitude;
            camZoom = p.zoom;
        }
        // These are the same four listeners that releaseMap later sets back to null.
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMapTouchListener(this);
        aMap.setOnCameraChangeListener(this);
        scheduleMapReady();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // getObject returns the tag that addMarker stored. The boolean goes back to AMap to say
        // whether the click was consumed.
        return onMarkerTapped(marker.getObject());
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The tapped position is not used, so any background tap counts the same.
        onMapTapped();
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Every raw touch on the map goes to the base class unfiltered.
        onMapTouch(event);
    }

    /**
     * AMap calls this repeatedly while the camera moves; nothing is forwarded until
     * onCameraChangeFinish.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        onCameraIdle(position.zoom, position.target.latitude, position.target.longitude);
    }

    /**
     * Builds a new AMap point list in input order; an empty input gives an empty list.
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
        if (aMap == null) {
            return null;
        }
        // AMap turns markers counter-clockwise; headings are clockwise from north.
        Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(icon)).rotateAngle(360f - rotation));
        // The tag is attached only when AMap returned a marker; otherwise null goes back to the
        // caller as the handle.
        if (marker != null) {
            marker.setObject(tag);
        }
        return marker;
    }

    /**
     * Uses the same 360 - rotation flip as addMarker, so a heading of 90 (east) becomes 270. If
     * this and addMarker disagreed, a marker would turn on its first move.
     */
    @Override
    protected void moveMarker(Object marker, double lat, double lng, float rotation) {
        // A null handle, or a handle from the other engine, is ignored without error.
        if (marker instanceof Marker) {
            ((Marker) marker).setPosition(new LatLng(lat, lng));
            ((Marker) marker).setRotateAngle(360f - rotation);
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
        if (aMap == null) {
            return null;
        }
        // Returns the Polyline as the handle; setLinePoints and removeLine act only on that type.
        return aMap.addPolyline(new PolylineOptions().addAll(toLatLngs(coords)).color(color).width(width));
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
        if (aMap != null) {
            // The camera animates rather than jumps, and the settled position comes back through
            // onCameraChangeFinish.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        }
    }

    @Override
    protected float getMaxZoom() {
        // Without a map, the ceiling is 19, the same value as MapUtil's MAX_ZOOM.
        return aMap == null ? 19f : aMap.getMaxZoomLevel();
    }

    @Override
    protected void releaseMap() {
        // Listeners are detached before clear(), so no callback reaches this layout while clear()
        // removes every marker and line it added.
        if (aMap != null) {
            aMap.setOnMarkerClickListener(null);
            aMap.setOnMapClickListener(null);
            aMap.setOnMapTouchListener(null);
            aMap.setOnCameraChangeListener(null);
            aMap.clear();
        }
    }
}
