package com.alnora.ahjhs.map;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.trace.TraceLine;
import com.alnora.ahjhs.trace.TracePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide map, independent of the map engine: my position and heading, the camera, the route
 * line, the chosen tour line, today's footprint line and the route-walk animation. Subclasses
 * (GaodeMapLayout, GoogleMapLayout) draw on their engine through the primitives at the end and
 * report taps and camera moves to onMarkerTapped / onMapTapped / onCameraIdle. Data coordinates
 * (tours, routes, footprints, my position) are converted with GeoCoordinate.autoConvertCoord
 * before drawing; coordinates handed in by the screen for the camera (mapFixedZoom) and
 * coordinates reported to it (sendMapParam, mapCameraChangeFinish) are map coordinates.
 */
public abstract class AbstractMapLayout implements MySupportMapFragment.OnMapTouchListener {

    private static final String TAG = "AbstractMapLayout";

    /** Ms without a touch after which the camera goes back to my position. */
    public static int ResetMapTimer = 60000;

    private static boolean bFootLineDraw = false;

    public static boolean getFootLineDraw() {
        return bFootLineDraw;
    }

    public static void setFootLineDraw(boolean draw, String from) {
        Log.v(TAG, "setFootLineDraw " + draw + " from " + from);
        bFootLineDraw = draw;
    }

    protected static final int ROUTE_LINE_COLOR = Color.rgb(0x33, 0x99, 0xff);
    protected static final int TOUR_LINE_COLOR = Color.rgb(0xff, 0x66, 0x00);
    protected static final int TRACE_LINE_COLOR = Color.rgb(0x00, 0xaa, 0x55);
    protected static final float LINE_WIDTH = 10f;
    protected static final float MY_LOCATION_ZOOM = 17f;

    /** The route-walk animation. Never null; clearMapLineAnim replaces it with an empty one. */
    public MapLineAnim mMapLineAnim = new MapLineAnim(new ArrayList<GeoCoordinate>(), new ArrayList<Integer>(), 1);

    /** True while a route is previewed or walked. */
    public boolean isPlayRoute = false;

    protected final Activity mActivity;
    protected final IMapAction mMapAction;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    // My position (map coordinates) and heading.
    protected boolean hasMyLocation = false;
    protected double myLat = 0;
    protected double myLng = 0;
    protected double myAccuracy = 0;
    protected float myAngle = 0f;
    protected Object myLocationMarker = null;

    // The route of the app (data coordinates) and its area.
    protected List<GeoCoordinate> routeCoordList = new ArrayList<GeoCoordinate>();
    protected List<GeoCoordinate> routeArea = new ArrayList<GeoCoordinate>();
    protected Object routeLine = null;

    // The line through the spots of the chosen route (map coordinates).
    protected List<GeoCoordinate> tourLineCoords = new ArrayList<GeoCoordinate>();
    protected Object tourLine = null;

    // Today's footprint line (map coordinates).
    protected List<GeoCoordinate> traceCoords = new ArrayList<GeoCoordinate>();
    protected Object traceLine = null;

    // Coordinates (map) of the tour markers on the map, for the "all spots" camera.
    protected List<GeoCoordinate> tourMarkerCoords = new ArrayList<GeoCoordinate>();

    protected Object walkerMarker = null;

    private final Runnable resetMapRunnable = new Runnable() {
        @Override
        public void run() {
            if (hasMyLocation && !isPlayRoute) {
                changePoint(104);
            }
        }
    };

    /**
     * activity is the hosting screen; it also answers as the IMapAction when it implements it.
     */
    public AbstractMapLayout(Activity activity) {
        mActivity = activity;
        mMapAction = activity instanceof IMapAction ? (IMapAction) activity : null;
    }

    /**
     * Called by a subclass once its map is wired. The markers and the first camera follow on the
     * next main-loop turn, so the screen has stored this layout before the first callbacks.
     */
    protected void scheduleMapReady() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onMapReady();
            }
        });
    }

    /** Draws the markers and sets the first camera. */
    protected void onMapReady() {
        drawTourMarkers();
        if (mMapAction != null) {
            changePoint(mMapAction.getInitMapType());
        }
        resetMapTimer();
    }

    // ------------------------------------------------------------------ my position

    /** Moves (or first draws) the my-position marker. lat/lng are data coordinates. */
    public void initLatlng(double lat, double lng, double accuracy) {
        GeoCoordinate coord = GeoCoordinate.autoConvertCoord(lat, lng);
        myLat = coord.getLatitude();
        myLng = coord.getLongitude();
        myAccuracy = accuracy;
        hasMyLocation = true;
        if (myLocationMarker == null) {
            myLocationMarker = addPointMarker(myLat, myLng, myAngle, null);
        } else {
            movePointMarker(myLocationMarker, myLat, myLng, myAngle);
        }
    }

    /** Heading of the my-position marker, degrees clockwise from north. */
    public void setMyAngle(float deg) {
        myAngle = deg;
        if (myLocationMarker != null) {
            movePointMarker(myLocationMarker, myLat, myLng, myAngle);
        }
    }

    /** No position is known: the my-position marker is taken away until the next fix. */
    public void locationException() {
        hasMyLocation = false;
        if (myLocationMarker != null) {
            removeMarker(myLocationMarker);
            myLocationMarker = null;
        }
    }

    // ------------------------------------------------------------------ camera

    /** 100 all spots, 101 the last saved view, 102 the route, 104 my position. */
    public void changePoint(int mode) {
        switch (mode) {
            case 100:
                if (!tourMarkerCoords.isEmpty()) {
                    moveCameraToBounds(tourMarkerCoords);
                } else if (hasMyLocation) {
                    moveCamera(myLat, myLng, MY_LOCATION_ZOOM);
                }
                break;
            case 101: {
                GeoCoordinate last = mMapAction == null ? null : mMapAction.getLastCoord();
                if (last != null) {
                    moveCamera(last.getLatitude(), last.getLongitude(), mMapAction.getMapZoom());
                } else {
                    changePoint(100);
                }
                break;
            }
            case 102:
                resetTourLineForApp(false);
                if (!tourLineCoords.isEmpty()) {
                    moveCameraToBounds(tourLineCoords);
                } else {
                    changePoint(100);
                }
                break;
            case 104:
                if (hasMyLocation) {
                    moveCamera(myLat, myLng, Math.max(getCameraZoom(), MY_LOCATION_ZOOM));
                }
                break;
            default:
                break;
        }
    }

    /** Reads the camera and hands zoom and centre to IMapAction.sendMapParam. */
    public void getLastMapParam() {
        GeoCoordinate target = getCameraTarget();
        if (mMapAction != null && target != null) {
            mMapAction.sendMapParam(getCameraZoom(), target.getLatitude(), target.getLongitude());
        }
    }

    public void saveCfgFile() {
        // GAP: a map configuration file is not described by the callers; only the view is saved.
        getLastMapParam();
    }

    /** Zooms in two levels on a point (map coordinates), e.g. on a marker group. */
    public void mapFixedZoom(double lat, double lng) {
        moveCamera(lat, lng, Math.min(getCameraZoom() + 2f, getMaxZoom()));
    }

    public void mapFixedZoom() {
        // GAP: after a tap on the empty map the camera settles on a fixed zoom; which one is not
        // in the callers.
    }

    /** Restarts the wait after which the camera goes back to my position. */
    public void resetMapTimer() {
        mHandler.removeCallbacks(resetMapRunnable);
        if (ResetMapTimer > 0) {
            mHandler.postDelayed(resetMapRunnable, ResetMapTimer);
        }
    }

    @Override
    public void onMapTouch(MotionEvent event) {
        resetMapTimer();
    }

    /** Camera over the whole area of the tour. */
    public void changeAllSpotCamera(int tourId) {
        ITourData td = TourDataTool.getTourDataCacheForId(tourId);
        if (td == null) {
            return;
        }
        // GAP: the camera should cover every spot marker of the tour; for now it centres on the
        // tour with the zoom that fits its radius.
        GeoCoordinate c = GeoCoordinate.autoConvertCoord(td.getTourLat(), td.getTourLng());
        moveCamera(c.getLatitude(), c.getLongitude(), (float) MapUtil.getZoomForTour(td));
    }

    // ------------------------------------------------------------------ markers

    /** Draws the tour markers (spots, scenes, groups, explore and alike markers). */
    protected void drawTourMarkers() {
        // GAP: marker per visible tour object (TourDataTool caches, spot-type filter
        // GlobalParam.spotTypeSelected, labels when isShowMarkerLabel), each tagged with its
        // object for markerClick; fills tourMarkerCoords.
    }

    public void selectPoi(int tourId) {
        ITourData td = TourDataTool.getTourDataCacheForId(tourId);
        if (td == null) {
            return;
        }
        // GAP: enlarge the selected marker.
        GeoCoordinate c = GeoCoordinate.autoConvertCoord(td.getTourLat(), td.getTourLng());
        moveCamera(c.getLatitude(), c.getLongitude(), getCameraZoom());
    }

    public void clearSelectMarker() {
        // GAP: restore the selected marker to its normal size.
    }

    /** Restores an enlarged marker and refreshes the marker states (played, filtered). */
    public void changeMarkerSatus() {
        // GAP: marker states (played / selected / spot-type filter).
    }

    public void refreshMarkerIcon(int id) {
        // GAP: reload the icon of the tour's marker once it was downloaded.
    }

    public void refreshMarkerLabel(int id) {
        // GAP: reload the label of the tour's marker.
    }

    /** The spot-type filter changed. */
    public void spotTypeChange() {
        // GAP: show or hide markers by GlobalParam.spotTypeSelected.
    }

    /** Highlights the spot being narrated. */
    public void autoPlayChange(int tourId) {
        // GAP: narrated-spot highlight.
    }

    /** Narration stopped; -1 for any spot. */
    public void audioStop(int tourId) {
        // GAP: remove the narrated-spot highlight.
    }

    /** Moves a spot to the place in the json sent back by the location-correction screen. */
    public void changeSpotPoint(String json) {
        // GAP: parse the spot and its new coordinate and move its marker.
    }

    // ------------------------------------------------------------------ route and tour lines

    public List<GeoCoordinate> getRouteCoordList() {
        return routeCoordList;
    }

    public void setRouteCoordList(List<GeoCoordinate> list) {
        routeCoordList = list == null ? new ArrayList<GeoCoordinate>() : list;
    }

    /** The area (polygon, data coordinates) around the route of the app. */
    public void setRoutArea(List<GeoCoordinate> area) {
        routeArea = area == null ? new ArrayList<GeoCoordinate>() : area;
    }

    /** Draws the route line of the app when it is not on the map yet. */
    public void drawRouteAppLine() {
        if (routeLine == null) {
            drawRouteLine();
        }
    }

    /** Draws the route line of the app again. */
    public void drawRouteLine() {
        if (routeLine != null) {
            removeLine(routeLine);
            routeLine = null;
        }
        List<GeoCoordinate> coords = toMapCoords(routeCoordList);
        if (coords.size() > 1) {
            routeLine = addLine(coords, ROUTE_LINE_COLOR, LINE_WIDTH);
        }
    }

    /** Camera over the route of the app. */
    public void chnageRouteLineCamera() {
        List<GeoCoordinate> coords = toMapCoords(routeCoordList);
        if (coords.isEmpty()) {
            coords = tourLineCoords;
        }
        if (!coords.isEmpty()) {
            moveCameraToBounds(coords);
        }
    }

    /**
     * Draws the line through the spots of the chosen route (IMapAction.getCurrentRouteList), or
     * takes it away when none is chosen. moveCamera also puts the camera over it (callers pass
     * false).
     */
    public void resetTourLineForApp(boolean moveCamera) {
        if (tourLine != null) {
            removeLine(tourLine);
            tourLine = null;
        }
        tourLineCoords = new ArrayList<GeoCoordinate>();
        List<Integer> ids = mMapAction == null ? null : mMapAction.getCurrentRouteList();
        if (ids == null) {
            return;
        }
        for (Integer id : ids) {
            if (id == null) {
                continue;
            }
            ITourData td = TourDataTool.getTourDataCacheForId(id);
            if (td != null) {
                tourLineCoords.add(GeoCoordinate.autoConvertCoord(td.getTourLat(), td.getTourLng()));
            }
        }
        if (tourLineCoords.size() > 1) {
            tourLine = addLine(tourLineCoords, TOUR_LINE_COLOR, LINE_WIDTH);
        }
        if (moveCamera && !tourLineCoords.isEmpty()) {
            moveCameraToBounds(tourLineCoords);
        }
    }

    // ------------------------------------------------------------------ route-walk animation

    /**
     * Prepares the walk along the chosen route (or the app route when none is chosen), stopping
     * at its spots. step is the number of line points advanced per tick.
     */
    public void initMaplineAnim(int step) {
        mMapLineAnim.stop();
        List<GeoCoordinate> line;
        ArrayList<Integer> stops = new ArrayList<Integer>();
        resetTourLineForApp(false);
        if (tourLineCoords.size() > 1) {
            line = new ArrayList<GeoCoordinate>(tourLineCoords);
            for (int i = 0; i < line.size(); i++) {
                stops.add(i);
            }
        } else {
            line = toMapCoords(routeCoordList);
            if (!line.isEmpty()) {
                stops.add(0);
                stops.add(line.size() - 1);
            }
        }
        mMapLineAnim = new MapLineAnim(line, stops, step);
    }

    public void startLineAnimateForApp() {
        isPlayRoute = true;
        mMapLineAnim.start();
    }

    public void autoAnimateStop() {
        mMapLineAnim.stop();
    }

    public void clearMapLineAnim() {
        mMapLineAnim.stop();
        if (walkerMarker != null) {
            removeMarker(walkerMarker);
            walkerMarker = null;
        }
        mMapLineAnim = new MapLineAnim(new ArrayList<GeoCoordinate>(), new ArrayList<Integer>(), 1);
    }

    private void showWalker(GeoCoordinate c) {
        if (walkerMarker == null) {
            walkerMarker = addPointMarker(c.getLatitude(), c.getLongitude(), 0f, null);
        } else {
            movePointMarker(walkerMarker, c.getLatitude(), c.getLongitude(), 0f);
        }
    }

    private void footEvent(int code) {
        if (mMapAction != null) {
            mMapAction.footAnimEvent(code);
        }
    }

    /**
     * A walker moving along a line (map coordinates), one tick every TICK_MS. getLinePointIndex
     * lists the line indices of the stops, getSpotIndex is the walker's line index. Reaching a
     * stop reports footAnimEvent(2), the end reports 3.
     */
    public class MapLineAnim {

        private static final long TICK_MS = 500;

        private final List<GeoCoordinate> line;
        private final ArrayList<Integer> linePointIndex;
        private final int step;
        private int spotIndex = 0;
        private boolean running = false;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                int next = Math.min(line.size() - 1, spotIndex + step);
                // A stop on the way is not passed over.
                for (Integer stop : linePointIndex) {
                    if (stop > spotIndex && stop < next) {
                        next = stop;
                        break;
                    }
                }
                moveTo(next);
                if (spotIndex >= line.size() - 1) {
                    running = false;
                    footEvent(3);
                } else {
                    mHandler.postDelayed(this, TICK_MS);
                }
            }
        };

        public MapLineAnim(List<GeoCoordinate> line, ArrayList<Integer> linePointIndex, int step) {
            this.line = line;
            this.linePointIndex = linePointIndex;
            this.step = Math.max(1, step);
        }

        public ArrayList<Integer> getLinePointIndex() {
            return linePointIndex;
        }

        public int getSpotIndex() {
            return spotIndex;
        }

        public boolean isRunning() {
            return running;
        }

        void start() {
            if (line.size() < 2 || running) {
                return;
            }
            if (spotIndex >= line.size() - 1) {
                moveTo(0);
            }
            running = true;
            mHandler.removeCallbacks(tick);
            mHandler.postDelayed(tick, TICK_MS);
        }

        void stop() {
            running = false;
            mHandler.removeCallbacks(tick);
        }

        /** Jumps to the next stop and walks on from there. */
        public void jumpToNextForApp() {
            for (Integer stop : linePointIndex) {
                if (stop > spotIndex) {
                    jumpTo(stop);
                    return;
                }
            }
        }

        /** Jumps to the previous stop and walks on from there. */
        public void jumpToLastForApp() {
            for (int i = linePointIndex.size() - 1; i >= 0; i--) {
                if (linePointIndex.get(i) < spotIndex) {
                    jumpTo(linePointIndex.get(i));
                    return;
                }
            }
        }

        private void jumpTo(int index) {
            stop();
            moveTo(index);
            start();
        }

        private void moveTo(int index) {
            if (line.isEmpty()) {
                return;
            }
            spotIndex = Math.max(0, Math.min(line.size() - 1, index));
            showWalker(line.get(spotIndex));
            if (linePointIndex.contains(spotIndex)) {
                footEvent(2);
            }
        }
    }

    // ------------------------------------------------------------------ footprints

    /** Draws today's footprint line of the current story. */
    public void startTraceLine() {
        TraceLine tl = mMapAction == null ? null : mMapAction.getTraceLine();
        clearAllTraceLine();
        if (tl == null || tl.pointList == null) {
            return;
        }
        for (TracePoint tp : tl.pointList) {
            traceCoords.add(GeoCoordinate.autoConvertCoord(tp.getLatitude(), tp.getLongitude()));
        }
        if (traceCoords.size() > 1) {
            traceLine = addLine(traceCoords, TRACE_LINE_COLOR, LINE_WIDTH);
        }
    }

    public void clearAllTraceLine() {
        if (traceLine != null) {
            removeLine(traceLine);
            traceLine = null;
        }
        traceCoords = new ArrayList<GeoCoordinate>();
    }

    /** Adds a footprint point to the line; may be called from any thread. */
    public void addTracePointObjectWithApp(final TracePoint tp) {
        if (tp == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                traceCoords.add(GeoCoordinate.autoConvertCoord(tp.getLatitude(), tp.getLongitude()));
                if (traceLine != null) {
                    setLinePoints(traceLine, traceCoords);
                } else if (traceCoords.size() > 1) {
                    traceLine = addLine(traceCoords, TRACE_LINE_COLOR, LINE_WIDTH);
                }
            }
        });
    }

    // ------------------------------------------------------------------ release

    /** Stops the timers and the animation and releases the map. */
    public void clear() {
        mHandler.removeCallbacks(resetMapRunnable);
        mMapLineAnim.stop();
        mHandler.removeCallbacksAndMessages(null);
        releaseMap();
        myLocationMarker = null;
        walkerMarker = null;
        routeLine = null;
        tourLine = null;
        traceLine = null;
    }

    // ------------------------------------------------------------------ engine callbacks

    /** A marker with this tag (its tour object, or null for my position) was tapped. */
    protected boolean onMarkerTapped(Object tag) {
        resetMapTimer();
        if (tag == null || mMapAction == null || !mMapAction.isMarkerClick()) {
            return false;
        }
        mMapAction.markerClick(tag);
        return true;
    }

    /** The empty map was tapped. */
    protected void onMapTapped() {
        resetMapTimer();
        if (mMapAction != null) {
            mMapAction.mapOnClick();
            mMapAction.markerClick(null);
        }
    }

    /** The camera came to rest (map coordinates of the corners in view). */
    protected void onCameraIdle(float zoom, GeoCoordinate southWest, GeoCoordinate northEast) {
        if (mMapAction != null) {
            mMapAction.mapCameraChangeFinish(zoom, southWest, northEast);
        }
    }

    protected static List<GeoCoordinate> toMapCoords(List<GeoCoordinate> data) {
        List<GeoCoordinate> out = new ArrayList<GeoCoordinate>();
        if (data != null) {
            for (GeoCoordinate g : data) {
                if (g != null) {
                    out.add(GeoCoordinate.autoConvertCoord(g.getLatitude(), g.getLongitude()));
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ engine primitives

    /** Adds a point marker (map coordinates); returns the engine's marker. */
    protected abstract Object addPointMarker(double lat, double lng, float rotation, Object tag);

    protected abstract void movePointMarker(Object marker, double lat, double lng, float rotation);

    protected abstract void removeMarker(Object marker);

    /** Adds a line (map coordinates); returns the engine's line. */
    protected abstract Object addLine(List<GeoCoordinate> coords, int color, float width);

    protected abstract void setLinePoints(Object line, List<GeoCoordinate> coords);

    protected abstract void removeLine(Object line);

    protected abstract void moveCamera(double lat, double lng, float zoom);

    protected abstract void moveCameraToBounds(List<GeoCoordinate> coords);

    protected abstract float getCameraZoom();

    /** The camera's centre, or null when the map has none. */
    protected abstract GeoCoordinate getCameraTarget();

    protected abstract float getMaxZoom();

    /** Takes everything off the map and lets go of it. */
    protected abstract void releaseMap();
}
