package com.alnora.ahjhs.map;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

import com.alnora.ahjhs.service.GeoCoordinate;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/** The guide map on AMap (Gaode), used in China. */
public class GaodeMapLayout extends AbstractMapLayout {

    private static final String TAG = "GaodeMapLayout";
    private static final int BOUNDS_PADDING_PX = 80;

    private AMap aMap;

    /** activity is the guide screen, which also answers as the IMapAction. */
    public GaodeMapLayout(AMap aMap, Activity activity) {
        super(activity);
        this.aMap = aMap;
        if (aMap == null) {
            Log.e(TAG, "no AMap: nothing will be shown");
            return;
        }
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return onMarkerTapped(marker.getObject());
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                onMapTapped();
            }
        });
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                onMapTouch(event);
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                VisibleRegion region = GaodeMapLayout.this.aMap.getProjection().getVisibleRegion();
                LatLng sw = region.latLngBounds.southwest;
                LatLng ne = region.latLngBounds.northeast;
                onCameraIdle(position.zoom, new GeoCoordinate(sw.latitude, sw.longitude),
                        new GeoCoordinate(ne.latitude, ne.longitude));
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
        if (aMap == null) {
            return null;
        }
        // AMap turns markers counter-clockwise; headings are clockwise from north.
        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .anchor(0.5f, 0.5f)
                .rotateAngle(360f - rotation));
        if (marker != null) {
            marker.setObject(tag);
        }
        return marker;
    }

    @Override
    protected void movePointMarker(Object marker, double lat, double lng, float rotation) {
        if (marker instanceof Marker) {
            Marker m = (Marker) marker;
            m.setPosition(new LatLng(lat, lng));
            m.setRotateAngle(360f - rotation);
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
    protected void moveCamera(double lat, double lng, float zoom) {
        if (aMap == null) {
            return;
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    @Override
    protected void moveCameraToBounds(List<GeoCoordinate> coords) {
        if (aMap == null || coords.isEmpty()) {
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
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), BOUNDS_PADDING_PX));
    }

    @Override
    protected float getCameraZoom() {
        if (aMap == null || aMap.getCameraPosition() == null) {
            return MY_LOCATION_ZOOM;
        }
        return aMap.getCameraPosition().zoom;
    }

    @Override
    protected GeoCoordinate getCameraTarget() {
        if (aMap == null || aMap.getCameraPosition() == null) {
            return null;
        }
        LatLng t = aMap.getCameraPosition().target;
        return new GeoCoordinate(t.latitude, t.longitude);
    }

    @Override
    protected float getMaxZoom() {
        return aMap == null ? 19f : aMap.getMaxZoomLevel();
    }

    @Override
    protected void releaseMap() {
        if (aMap != null) {
            aMap.setOnMarkerClickListener(null);
            aMap.setOnMapClickListener(null);
            aMap.setOnMapTouchListener(null);
            aMap.setOnCameraChangeListener(null);
            aMap.clear();
        }
    }
}
