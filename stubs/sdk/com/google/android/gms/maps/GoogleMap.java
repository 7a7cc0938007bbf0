// Stand-in for the Google Maps Android API (play-services-maps is not served): written from the
// app's own Google map code (NewGuidMapActivity_SdkMapNew, map.GoogleMapLayout, map.MySupportMapFragment,
// map.MapUtil) only. It keeps markers, lines and the camera as data and draws nothing.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: markers, lines and the camera, kept as data. Camera moves take effect at once and
 * then tell the camera-idle listener. Nothing is drawn and no touch reaches the map, so the
 * click listeners are only kept.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private static final float MIN_ZOOM = 2f;
    /**
     * Fixed here; the real maximum depends on map type and place.
     */
    private static final float MAX_ZOOM = 21f;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int viewWidth = 0;
    private int viewHeight = 0;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap() {
    }

    /** Size of the map view in px, set by SupportMapFragment when it is laid out. */
    void setViewSize(int widthPx, int heightPx) {
        viewWidth = widthPx;
        viewHeight = heightPx;
    }

    private int width() {
        if (viewWidth > 0) {
            return viewWidth;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels > 0 ? dm.widthPixels : 480;
    }

    private int height() {
        if (viewHeight > 0) {
            return viewHeight;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.heightPixels > 0 ? dm.heightPixels : 800;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The options are ignored, so markers keep no position, icon or title, unlike the real map.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker[] holder = new Marker[1];
        Marker marker = new Marker(new Runnable() {
            @Override
            public void run() {
                markers.remove(holder[0]);
            }
        });
        holder[0] = marker;
        markers.add(marker);
        return marker;
    }

    /**
     * The options are ignored: the line keeps no points, colour or width.
     */
    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] holder = new Polyline[1];
        Polyline polyline = new Polyline(new Runnable() {
            @Override
            public void run() {
                polylines.remove(holder[0]);
            }
        });
        holder[0] = polyline;
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(MIN_ZOOM, MAX_ZOOM);
        if (onCameraIdleListener != null) {
            // Called synchronously inside the move; the real map reports idle later, once the
            // camera stops.
            onCameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        // There is no animation here: the move is immediate, unlike the real animateCamera.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /** Takes every marker and line off the map. */
    public void clear() {
        for (Marker m : new ArrayList<Marker>(markers)) {
            m.remove();
        }
        for (Polyline p : new ArrayList<Polyline>(polylines)) {
            p.remove();
        }
        markers.clear();
        polylines.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }
}
