package com.alnora.ahjhs.map;

import android.app.Activity;
import android.util.Log;

import com.alnora.ahjhs.service.GeoCoordinate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide map on Google Maps, used outside China. Touches reach it through
 * MySupportMapFragment.mTouchView, where the screen registers it.
 */
public class GoogleMapLayout extends AbstractMapLayout {

    private static final String TAG = "GoogleMapLayout";
    private static final int BOUNDS_PADDING_PX = 80;

    private GoogleMap gMap;

    /** activity is the guide screen, which also answers as the IMapAction. */
    public GoogleMapLayout(GoogleMap gMap, Activity activity) {
        super(activity);
        this.gMap = gMap;
        if (gMap == null) {
            Log.e(TAG, "no GoogleMap: nothing will be shown");
            return;
        }
        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return onMarkerTapped(marker.getTag());
            }
        });
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                onMapTapped();
            }
        });
        gMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLngBounds b = GoogleMapLayout.this.gMap.getProjection().getVisibleRegion().latLngBounds;
                GoogleMapLayout.this.onCameraIdle(GoogleMapLayout.this.gMap.getCameraPosition().zoom,
                        new GeoCoordinate(b.southwest.latitude, b.southwest.longitude),
                        new GeoCoordinate(b.northeast.latitude, b.northeast.longitude));
            }
        });
        scheduleMapReady();
    }

    private static List<LatLng> toLatLngs(List<GeoCoordinate> coords) {
        List<LatLng> out = new ArrayList<LatLng>();
        for (GeoCoordinate c : coords) {
            out.add(new LatLng(c.getLatitude(), c.getLongitude()));
        }
        return out;
    }

    @Override
    protected Object addPointMarker(double lat, double lng, float rotation, Object tag) {
        if (gMap == null) {
            return null;
        }
        Marker marker = gMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).rotation(rotation));
        marker.setTag(tag);
        return marker;
    }

    @Override
    protected void movePointMarker(Object marker, double lat, double lng, float rotation) {
        if (marker instanceof Marker) {
            Marker m = (Marker) marker;
            m.setPosition(new LatLng(lat, lng));
            m.setRotation(rotation);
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
    protected void moveCamera(double lat, double lng, float zoom) {
        if (gMap == null) {
            return;
        }
        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    @Override
    protected void moveCameraToBounds(List<GeoCoordinate> coords) {
        if (gMap == null || coords.isEmpty()) {
            return;
        }
        if (coords.size() == 1) {
            GeoCoordinate c = coords.get(0);
            moveCamera(c.getLatitude(), c.getLongitude(), getCameraZoom());
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (GeoCoordinate c : coords) {
            builder.include(new LatLng(c.getLatitude(), c.getLongitude()));
        }
        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), BOUNDS_PADDING_PX));
    }

    @Override
    protected float getCameraZoom() {
        if (gMap == null) {
            return MY_LOCATION_ZOOM;
        }
        return gMap.getCameraPosition().zoom;
    }

    @Override
    protected GeoCoordinate getCameraTarget() {
        if (gMap == null) {
            return null;
        }
        CameraPosition p = gMap.getCameraPosition();
        return new GeoCoordinate(p.target.latitude, p.target.longitude);
    }

    @Override
    protected float getMaxZoom() {
        return gMap == null ? 19f : gMap.getMaxZoomLevel();
    }

    @Override
    protected void releaseMap() {
        if (gMap != null) {
            gMap.setOnMarkerClickListener(null);
            gMap.setOnMapClickListener(null);
            gMap.setOnCameraIdleListener(null);
            gMap.clear();
        }
    }
}
