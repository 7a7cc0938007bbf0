/*
 * Keeps the state of a guide map apart from any map engine and drives an engine subclass through a
 * small set of abstract primitives. Camera changes go through moveCamera, which clamps the zoom,
 * rebuilds every tour marker for the new view and only then moves the engine camera. SDK events
 * come back through onCameraIdle, onMarkerTapped and onMapTapped. Marker pictures are drawn on
 * worker pools into the shared icons map, and they reach the markers later, when the screen calls
 * refreshMarkerIcon after a broadcast. The reset timer, walk ticks and footprint updates all run
 * on one main-looper handler.
 */
package com.alnora.ahjhs.map;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.data.AlikeMarkerObject;
import com.alnora.ahjhs.data.ExploreObject;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.MarkerGroupObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.LocalLocationService;
import com.alnora.ahjhs.service.MapZoomCache;
import com.alnora.ahjhs.service.Rectangle;
import com.alnora.ahjhs.service.onsiteObject;
import com.alnora.ahjhs.trace.TraceLine;
import com.alnora.ahjhs.trace.TracePoint;
import com.alnora.ahjhs.tts.TtsService;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The guide map, independent of the map engine: the markers of the tour objects, my position and
 * heading, the camera, the route line, the chosen tour line, today's footprint line and the
 * route-walk animation. Subclasses (GaodeMapLayout, GoogleMapLayout) draw on their engine through
 * the primitives at the end and hand the SDK's marker taps, map taps and camera stops to
 * onMarkerTapped / onMapTapped / onCameraIdle. The camera is the one last set here or reported by
 * the SDK (map coordinates); the markers follow its zoom and area. Data coordinates (WGS-84) are
 * converted with GeoCoordinate.autoConvertCoord before drawing.
 */
public abstract class AbstractMapLayout implements MySupportMapFragment.OnMapTouchListener {

    private static final String TAG = "AbstractMapLayout";

    /** Ms without a touch after which the camera goes back to my position. */
    public static int ResetMapTimer = 60000;

    /**
     * This flag is static, so every layout instance shares it. setFootLineDraw logs the caller's
     * from string with each change.
     */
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
    /**
     * This is the zoom used when centring on my position. Mode 104 never zooms out below it.
     */
    protected static final float MY_LOCATION_ZOOM = 17f;
    /** Markers closer than this on screen are drawn as one group marker. */
    private static final int GROUP_DP = 28;
    /**
     * Marker pictures are this many dp square before density scaling. createIcon enlarges selected
     * or narrated spot markers by 1.5, so at density 3 a marker is 84 px, or 126 px when enlarged.
     */
    private static final int ICON_DP = 28;
    /** Metres between the points of a route walk. */
    private static final double WALK_STEP_M = 5;

    /** The route-walk animation. Never null; clearMapLineAnim replaces it with an empty one. */
    public MapLineAnim mMapLineAnim = new MapLineAnim(new ArrayList<GeoCoordinate>(), new ArrayList<Integer>(), 1, new ArrayList<ITourData>());

    /** True while a route is previewed or walked. */
    public boolean isPlayRoute = false;

    protected final Activity mActivity;
    /**
     * This is null when the activity does not implement IMapAction, and the code below checks for
     * that before each use.
     */
    protected final IMapAction mMapAction;
    /**
     * Everything posted here runs on the main thread. clear() drops all of it at once.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    // The camera (map coordinates).
    protected double camLat = 0;
    protected double camLng = 0;
    /**
     * The zoom stays 10 until onMapReady sets the first camera. moveCamera keeps it within 3 and
     * getMaxZoom, while onCameraIdle stores the SDK's value as given.
     */
    protected float camZoom = 10f;

    /** The tour markers: their object (ITourData, MarkerGroupObject, AlikeMarkerObject, ExploreObject) to the engine's marker. */
    protected final Map<Object, Object> tourMarkers = new LinkedHashMap<Object, Object>();
    /** The markers' pictures built by createIcon, by marker object. */
    protected final Map<Object, Bitmap> icons = new ConcurrentHashMap<Object, Bitmap>();
    /** Tour ids of the enlarged (selected) and of the narrated marker, -1 for none. */
    protected int selectedId = -1;
    /**
     * Both ids feed the 1.5 size factor in createIcon. Only selectedId also keeps a marker out of
     * groups and in the marker list.
     */
    protected int playingId = -1;

    // My position (map coordinates) and heading.
    protected boolean hasMyLocation = false;
    protected double myLat = 0;
    protected double myLng = 0;
    protected double myAccuracy = 0;
    protected float myAngle = 0f;
    /**
     * initLatlng creates this marker lazily and locationException drops it. myAngle outlives the
     * marker, so the next marker is drawn with the last heading.
     */
    protected Object myLocationMarker = null;

    // The route of the app (data coordinates) and its area.
    protected List<GeoCoordinate> routeCoordList = new ArrayList<GeoCoordinate>();
    protected List<GeoCoordinate> routeArea = new ArrayList<GeoCoordinate>();
    /**
     * This is the engine line for routeCoordList, or null when it is not drawn, which is the case
     * with fewer than two points.
     */
    protected Object routeLine = null;

    // The line through the spots of the chosen route (map coordinates).
    protected List<GeoCoordinate> tourLineCoords = new ArrayList<GeoCoordinate>();
    /**
     * This list runs parallel to tourLineCoords: index i of both belongs to the same spot. That
     * alignment lets initMaplineAnim hand each stop its ITourData.
     */
    protected List<ITourData> tourLineData = new ArrayList<ITourData>();
    protected Object tourLine = null;

    // Today's footprint line (map coordinates).
    protected List<GeoCoordinate> traceCoords = new ArrayList<GeoCoordinate>();
    /**
     * traceCoords grows in place as footprints arrive, and the whole list is handed to the engine
     * line each time.
     */
    protected Object traceLine = null;

    /**
     * This is the route-walk marker. showWalker creates it on the first step and clearMapLineAnim
     * removes it.
     */
    protected Object walkerMarker = null;

    /**
     * This runs ResetMapTimer ms after the last touch. It does nothing during route play or
     * without a position. It does not re-post itself, so only the next touch or resetMapTimer call
     * arms it again.
     */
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

    /**
     * Sets the first camera (which draws the markers), draws the open story's footprint line and
     * has the screen show its map controls.
     */
    protected void onMapReady() {
        // The footprint line and the selected id are set before changePoint, so the first marker
        // refresh already enlarges the screen's selected spot.
        footEvent(1999);
        startTraceLine();
        if (mMapAction != null && mMapAction.getSelectSpotId() >= 0) {
            selectedId = mMapAction.getSelectSpotId();
        }
        // Without an IMapAction, the first camera covers the current object's area (mode 100).
        changePoint(mMapAction == null ? 100 : mMapAction.getInitMapType());
        // This arms the return-to-my-position timer from the moment the map is ready.
        resetMapTimer();
    }

    // ------------------------------------------------------------------ my position

    /** Moves (or first draws) the my-position marker. lat/lng are data coordinates. */
    public void initLatlng(double lat, double lng, double accuracy) {
        // The position is converted once here and stored in map coordinates, which
        // changePoint(104) and setMyAngle use directly.
        GeoCoordinate coord = GeoCoordinate.autoConvertCoord(lat, lng);
        myLat = coord.getLatitude();
        myLng = coord.getLongitude();
        myAccuracy = accuracy;
        hasMyLocation = true;
        if (myLocationMarker == null) {
            myLocationMarker = addMarker(myLat, myLng, MyApp.getAssetImage(MyApp.locationImg + ".png"), myAngle, null);
        } else {
            moveMarker(myLocationMarker, myLat, myLng, myAngle);
        }
        // In manual-location mode every fix recentres the camera on me, and that also rebuilds the
        // tour markers.
        if (NewGuidMapActivity_SdkMapNew.getManualLocation()) {
            changePoint(104);
        }
    }

    /** Heading of the my-position marker, degrees clockwise from north. */
    public void setMyAngle(float deg) {
        myAngle = deg;
        if (myLocationMarker != null) {
            moveMarker(myLocationMarker, myLat, myLng, myAngle);
        }
    }

    /** No position is known: the my-position marker is taken away until the next fix. */
    public void locationException() {
        // With hasMyLocation false, changePoint(104) and the reset timer do nothing until
        // initLatlng runs again.
        hasMyLocation = false;
        if (myLocationMarker != null) {
            removeMarker(myLocationMarker);
            myLocationMarker = null;
        }
    }

    // ------------------------------------------------------------------ camera

    /**
     * 100 the whole area of the current object (of the main object after MyApp.setFullMap(true)),
     * 101 the last saved view, 102 the chosen route, 104 my position.
     */
    public void changePoint(int mode) {
        switch (mode) {
            case 100: {
                // The full-map flag is one-shot: it is read and cleared here, so only the next
                // mode-100 call shows the main object.
                ITourData td = MyApp.getFullMap() ? null : MyApp.getLastSelectTourData();
                MyApp.setFullMap(false);
                if (td == null) {
                    // When nothing is selected, the main object is used. With no object at all the
                    // camera goes to my position, and with neither of them nothing moves.
                    td = MyApp.getInstance().getMainTourData("changePoint");
                }
                if (td != null) {
                    changeAllSpotCamera(td.getTourId());
                } else if (hasMyLocation) {
                    moveCamera(myLat, myLng, MY_LOCATION_ZOOM);
                }
                break;
            }
            case 101: {
                // Without a saved centre, mode 101 falls back to mode 100.
                GeoCoordinate last = mMapAction == null ? null : mMapAction.getLastCoord();
                if (last != null) {
                    moveCamera(last.getLatitude(), last.getLongitude(), mMapAction.getMapZoom());
                } else {
                    changePoint(100);
                }
                break;
            }
            case 102:
                // The tour line is rebuilt from the screen's current route first, so the bounds
                // below use fresh coordinates. An empty route falls back to mode 100.
                resetTourLineForApp(false);
                if (!tourLineCoords.isEmpty()) {
                    moveCameraToBounds(tourLineCoords);
                } else {
                    changePoint(100);
                }
                break;
            case 104:
                if (hasMyLocation) {
                    // This never zooms out: a camera at zoom 18 stays at 18, and one at 12 goes to
                    // 17.
                    moveCamera(myLat, myLng, Math.max(camZoom, MY_LOCATION_ZOOM));
                }
                break;
            default:
                break;
        }
    }

    /** Hands the camera's zoom and centre to IMapAction.sendMapParam (the saved view). */
    public void getLastMapParam() {
        if (mMapAction != null) {
            mMapAction.sendMapParam(camZoom, camLat, camLng);
        }
    }

    /** Saves the map's view (zoom and centre) before the settings change it. */
    public void saveCfgFile() {
        getLastMapParam();
    }

    /** Zooms in two levels on a point (map coordinates), e.g. on a marker group. */
    public void mapFixedZoom(double lat, double lng) {
        // The zoom is capped at getMaxZoom, and moveCamera clamps it again. For example, zoom 15.4
        // goes to 17.4.
        moveCamera(lat, lng, Math.min(camZoom + 2f, getMaxZoom()));
    }

    /** After a tap on the empty map the zoom settles on the nearest whole level. */
    public void mapFixedZoom() {
        // Math.round on a float gives an int, so 14.5 becomes 15 and 14.4 becomes 14. A zoom that
        // is already whole causes no camera move.
        if (camZoom != Math.round(camZoom)) {
            moveCamera(camLat, camLng, Math.round(camZoom));
        }
    }

    /** Restarts the wait after which the camera goes back to my position. */
    public void resetMapTimer() {
        // Removing the old callback first keeps a single pending reset. A ResetMapTimer of zero or
        // less turns the return off entirely.
        mHandler.removeCallbacks(resetMapRunnable);
        if (ResetMapTimer > 0) {
            mHandler.postDelayed(resetMapRunnable, ResetMapTimer);
        }
    }

    @Override
    public void onMapTouch(MotionEvent event) {
        // Any touch on the map fragment postpones the return to my position.
        resetMapTimer();
    }

    /** Camera over the tour's area and every marker of its children. */
    public void changeAllSpotCamera(int tourId) {
        ITourData td = TourDataTool.getTourDataCacheForId(tourId);
        if (td == null) {
            return;
        }
        SparseArray<GeoCoordinate> children = new SparseArray<GeoCoordinate>();
        // The children's coordinates are gathered with zoom 99 rather than the camera's zoom, so
        // the bounds do not depend on the current view.
        MyApp.getAllGeoCoordinate(children, td, 99f);
        List<GeoCoordinate> coords = new ArrayList<GeoCoordinate>();
        coords.add(new GeoCoordinate(td.getTourLat(), td.getTourLng()));
        // The rectangle's south-west and north-east corners are added only for a tour with a
        // radius or children. A lone point makes moveCameraToBounds keep the current zoom.
        if (td.getTourRadius() > 0 || children.size() > 0) {
            Rectangle r = td.getRectangle();
            coords.add(new GeoCoordinate(r.getSouth(), r.getWest()));
            coords.add(new GeoCoordinate(r.getNorth(), r.getEast()));
        }
        for (int i = 0; i < children.size(); i++) {
            coords.add(children.valueAt(i));
        }
        // Everything gathered above is in data coordinates, so it is converted in one pass before
        // the bounds are taken.
        moveCameraToBounds(toMapCoords(coords));
    }

    /** Puts the camera there (map coordinates) and draws the markers for it. */
    protected void moveCamera(double lat, double lng, float zoom) {
        camLat = lat;
        camLng = lng;
        // The zoom is clamped to [3, getMaxZoom]. Markers are rebuilt before the engine camera
        // moves, so they already match the target view.
        camZoom = Math.max(3f, Math.min(getMaxZoom(), zoom));
        refreshMarkers();
        engineCamera(camLat, camLng, camZoom);
    }

    /** Camera over the points (map coordinates). */
    protected void moveCameraToBounds(List<GeoCoordinate> coords) {
        if (coords.isEmpty()) {
            return;
        }
        // The bounds start inverted, so the first point sets all four edges.
        double s = 90, n = -90, w = 180, e = -180;
        for (GeoCoordinate c : coords) {
            s = Math.min(s, c.getLatitude());
            n = Math.max(n, c.getLatitude());
            w = Math.min(w, c.getLongitude());
            e = Math.max(e, c.getLongitude());
        }
        // A single point gives a zero-size box, so the current zoom is kept; otherwise
        // MapUtil.getZoomForBox picks the zoom. For example, points (30,120) and (32,122) centre
        // the camera at (31,121).
        float zoom = coords.size() == 1 ? camZoom : (float) MapUtil.getZoomForBox(s, w, n, e);
        moveCamera((s + n) / 2, (w + e) / 2, zoom);
    }

    // ------------------------------------------------------------------ markers

    /**
     * Draws the tour markers again for the camera's zoom and area, each with its last picture (else
     * its bare frame) until createIcon has its new one put on it.
     */
    public void refreshMarkers() {
        // Every tour marker is removed and rebuilt on each refresh. This is the only place that
        // fills tourMarkers.
        for (Object m : tourMarkers.values()) {
            removeMarker(m);
        }
        tourMarkers.clear();
        // When the screen hides spots, the map is left with no tour markers at all.
        if (mMapAction != null && !mMapAction.isShowSpot()) {
            return;
        }
        for (GeoCoordinate g : markerPoints(camZoom)) {
            // markerPoints yields data coordinates, so each point is converted before it goes to
            // the engine.
            GeoCoordinate c = GeoCoordinate.autoConvertCoord(g.getLatitude(), g.getLongitude());
            // The last picture is reused while createIcon works, to avoid a blank marker.
            // createIcon runs for every marker on each refresh, even when a picture already
            // exists.
            Bitmap icon = icons.get(g.getTag());
            tourMarkers.put(g.getTag(), addMarker(c.getLatitude(), c.getLongitude(), icon != null ? icon : frame(g.getTag()), 0f, g.getTag()));
            createIcon(g.getTag());
        }
        // Pictures of markers no longer shown are dropped. A worker that finishes after this line
        // can still put its picture back.
        icons.keySet().retainAll(tourMarkers.keySet());
    }

    /**
     * The markers at this zoom (data coordinates, tagged with their object): the current object's
     * children, those of its parents, and the main object (world mode: the objects where the user
     * is) expanded by zoom in the area in view; spots of a type switched off are left out, explore
     * spots become one ExploreObject per parent, two or more facilities of one type (200-299) one
     * AlikeMarkerObject, and markers too close on screen one MarkerGroupObject. The selected
     * object is always marked.
     */
    protected List<GeoCoordinate> markerPoints(float zoom) {
        // Spots with no zoom limit of their own take the one cached in MapZoomCache before the
        // MyApp collectors below read them.
        for (ITourData td : TourDataTool.allSpotCacheList.values()) {
            Double z = MapZoomCache.getInstance().getZoom(td.getTourId());
            if (td.getMaxZoom() <= 0 && z != null) {
                td.resetMaxZoom(z.floatValue());
            }
        }
        SparseArray<GeoCoordinate> map = new SparseArray<GeoCoordinate>();
        ITourData current = MyApp.getLastSelectTourData();
        // The SparseArray is keyed by tour id, so an object that several collectors return appears
        // only once.
        MyApp.getAllGeoCoordinate(map, current, zoom);
        MyApp.getParentSpotList(map, current, zoom);
        GeoCoordinate[] area = MapUtil.visibleArea(camLat, camLng, zoom);
        // The visible area is converted back to data coordinates, the space the tour data is kept
        // in.
        Rectangle rect = new Rectangle(GeoCoordinate.autoEncryptCoord(area[0].getLatitude(), area[0].getLongitude()),
                GeoCoordinate.autoEncryptCoord(area[1].getLatitude(), area[1].getLongitude()));
        if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode) {
            MyApp.getWorldTourData(zoom, rect, map);
        } else {
            MyApp.getAppSingleTourData(zoom, rect, map);
        }
        ITourData selected = TourDataTool.getTourDataCacheForId(selectedId);
        // The selected spot is added even when its zoom or the area would leave it out.
        if (selected != null && map.get(selectedId) == null) {
            map.put(selectedId, selected.getGeoCoordinate());
        }
        List<Integer> custom = mMapAction == null ? null : mMapAction.getCustomSpotTypes();
        // Without custom types from the screen, a type is shown unless its key in the cheselected
        // preferences is false. The selected spot passes either filter.
        SharedPreferences types = mActivity.getSharedPreferences("cheselected", 0);
        Map<String, List<GeoCoordinate>> merged = new LinkedHashMap<String, List<GeoCoordinate>>();
        List<GeoCoordinate> points = new ArrayList<GeoCoordinate>();
        for (int i = 0; i < map.size(); i++) {
            GeoCoordinate g = map.valueAt(i);
            SpotPlace sp = g.getTag() instanceof SpotPlace ? (SpotPlace) g.getTag() : null;
            int type = sp == null ? -1 : sp.getTourDataType();
            if (sp != null && sp.getTourId() != selectedId && (custom != null ? !custom.contains(type) : !types.getBoolean("" + type, true))) {
                continue;
            }
            // Explore spots share the key e, and facilities of types 200-299 share a plus their
            // type, except the selected one. Everything else stays a single marker. Example: three
            // type-205 spots under parent 7 of type 2 all get the key a205_2_7.
            String key = sp == null ? null : TourDataTool.allExploreCacheList.containsKey(sp.getTourId()) ? "e"
                    : type >= 200 && type < 300 && sp.getTourId() != selectedId ? "a" + type : null;
            if (key == null) {
                points.add(g);
                continue;
            }
            // The parent type and id are appended so that only siblings merge.
            key += "_" + sp.getParentType() + "_" + sp.getParentId();
            if (!merged.containsKey(key)) {
                merged.put(key, new ArrayList<GeoCoordinate>());
            }
            merged.get(key).add(g);
        }
        for (List<GeoCoordinate> list : merged.values()) {
            SpotPlace sp = (SpotPlace) list.get(0).getTag();
            boolean explore = TourDataTool.allExploreCacheList.containsKey(sp.getTourId());
            // A lone facility stays an ordinary marker, while explore spots are merged even when
            // alone.
            if (!explore && list.size() < 2) {
                points.add(list.get(0));
                continue;
            }
            // The merged marker sits on its first member's position.
            GeoCoordinate m = new GeoCoordinate(sp.getTourLat(), sp.getTourLng());
            m.setTag(explore ? new ExploreObject(sp.getParentId(), sp.getParentType(), sp.getTourLat(), sp.getTourLng())
                    : new AlikeMarkerObject(sp.getParentId(), sp.getParentType(), sp.getTourDataType()));
            points.add(m);
        }
        return group(points, zoom);
    }

    /** Puts markers closer than GROUP_DP on screen at this zoom into group markers (none at the largest zoom). */
    private List<GeoCoordinate> group(List<GeoCoordinate> points, float zoom) {
        List<GeoCoordinate> out = new ArrayList<GeoCoordinate>();
        // groups runs parallel to out. Entry j is null while out[j] is a single marker, and it
        // holds the MarkerGroupObject once something joins that marker.
        List<MarkerGroupObject> groups = new ArrayList<MarkerGroupObject>();
        for (GeoCoordinate g : points) {
            Object tag = g.getTag();
            int id = tag instanceof ITourData ? ((ITourData) tag).getTourId() : -1;
            int near = -1;
            // The scan stops at the first marker closer than GROUP_DP. Nothing is grouped at the
            // maximum zoom, and the selected marker neither joins nor absorbs a group.
            for (int j = 0; j < out.size() && zoom < getMaxZoom() && id != selectedId; j++) {
                GeoCoordinate o = out.get(j);
                boolean free = !(o.getTag() instanceof ITourData) || ((ITourData) o.getTag()).getTourId() != selectedId;
                if (free && MapUtil.dpDistance(g.getLatitude(), g.getLongitude(), o.getLatitude(), o.getLongitude(), zoom) < GROUP_DP) {
                    near = j;
                    break;
                }
            }
            if (near < 0) {
                out.add(g);
                groups.add(null);
                continue;
            }
            GeoCoordinate o = out.get(near);
            MarkerGroupObject mgo = groups.get(near);
            // When the group is created, the earlier marker becomes its first member.
            if (mgo == null) {
                mgo = new MarkerGroupObject();
                Object oTag = o.getTag();
                mgo.addMember(markerId(oTag), o.getLatitude(), o.getLongitude());
                groups.set(near, mgo);
            }
            mgo.addMember(markerId(tag), g.getLatitude(), g.getLongitude());
            // The group's slot is replaced by a point at the position mgo reports, so later
            // markers are compared against the group rather than its first member.
            GeoCoordinate c = new GeoCoordinate(mgo.getTourLat(), mgo.getTourLng());
            c.setTag(mgo);
            out.set(near, c);
        }
        return out;
    }

    /** Enlarges the marker of the tour (drawing it when it was not on the map) and centres on it. */
    public void selectPoi(int tourId) {
        ITourData td = TourDataTool.getTourDataCacheForId(tourId);
        if (td == null) {
            return;
        }
        // Setting selectedId before moveCamera makes the refresh add and enlarge this marker even
        // outside its zoom. The zoom itself stays unchanged.
        selectedId = tourId;
        GeoCoordinate c = GeoCoordinate.autoConvertCoord(td.getTourLat(), td.getTourLng());
        moveCamera(c.getLatitude(), c.getLongitude(), camZoom);
    }

    /** Brings the selected marker back to its normal size. */
    public void clearSelectMarker() {
        int old = selectedId;
        // Only the old marker's picture is rebuilt and no refresh runs, so a spot that was added
        // only because it was selected stays on the map until the next refresh.
        selectedId = -1;
        redrawIcon(old);
    }

    /** Restores an enlarged marker and draws the markers again (played, new and filtered spots). */
    public void changeMarkerSatus() {
        selectedId = -1;
        refreshMarkers();
    }

    /** The pictures that createIcon announced under this id are put on their markers. */
    public void refreshMarkerIcon(int id) {
        // Markers whose picture is not ready are skipped. Several markers can share one id,
        // because alike and explore markers use their parent's id.
        for (Map.Entry<Object, Object> e : tourMarkers.entrySet()) {
            Bitmap icon = icons.get(e.getKey());
            if (icon != null && markerId(e.getKey()) == id) {
                setMarkerIcon(e.getValue(), icon);
            }
        }
    }

    /** The pictures with their name signs are put on their markers. */
    public void refreshMarkerLabel(int id) {
        // The labelled picture replaces the plain one in icons, so the same lookup serves both
        // broadcasts.
        refreshMarkerIcon(id);
    }

    /** The spot-type filter changed. */
    public void spotTypeChange() {
        refreshMarkers();
    }

    /** Enlarges the marker of the spot being narrated. */
    public void autoPlayChange(int tourId) {
        int old = playingId;
        // Both the old and the new narrated markers are rebuilt, so one shrinks and the other
        // grows. The id -1 matches no marker.
        playingId = tourId;
        redrawIcon(old);
        redrawIcon(tourId);
    }

    /** Narration of the tour (-1: of any) stopped. */
    public void audioStop(int tourId) {
        if (tourId == -1 || tourId == playingId) {
            autoPlayChange(-1);
        }
    }

    /** Moves a spot to the place in the json ({"id","lat","lng"}, data coordinates) sent back by the location-correction screen. */
    public void changeSpotPoint(String json) {
        try {
            onsiteObject o = new Gson().fromJson(json, onsiteObject.class);
            ITourData td = TourDataTool.getCompleteTourDataForId(o.id, 3);
            if (td != null) {
                // The object's fields are set directly, and the markers are rebuilt so they show
                // the new place.
                td.latitude = o.lat;
                td.longitude = o.lng;
                refreshMarkers();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "changeSpotPoint " + json + ": " + e);
        }
    }

    private void redrawIcon(int tourId) {
        for (Object tag : tourMarkers.keySet()) {
            if (markerId(tag) == tourId) {
                createIcon(tag);
            }
        }
    }

    /** The id under which a marker's picture is announced: its tour's, the parent's for alike and explore markers, the first member's for a group. */
    private static int markerId(Object tag) {
        // A group announces under its first member's id, so refreshMarkerIcon for that member also
        // updates the group.
        return tag instanceof ITourData ? ((ITourData) tag).getTourId()
                : tag instanceof AlikeMarkerObject ? TourDataTool.getTourDataId(((AlikeMarkerObject) tag).getParentType(), ((AlikeMarkerObject) tag).getParentId())
                : tag instanceof ExploreObject ? TourDataTool.getTourDataId(((ExploreObject) tag).parentType, ((ExploreObject) tag).parentId)
                : ((MarkerGroupObject) tag).getTourIdList().get(0);
    }

    /** The frame of the marker's kind, one of MyApp's asset images. */
    private static Bitmap frame(Object tag) {
        return MyApp.getAssetImage((tag instanceof MarkerGroupObject ? MyApp.markerGroupImg : tag instanceof AlikeMarkerObject
                ? MyApp.alikeMarkerGroupImg : tag instanceof ExploreObject ? MyApp.markerExploreGroupImg : MyApp.circleImg) + ".png");
    }

    /**
     * Builds the marker's picture on MyApp's marker pool: its frame with the tour's thumbnail inside
     * (larger when selected or narrated) or a group's count on it; then, when the screen shows labels,
     * on the label pool the picture with the name on its sign (sign_jd) below. Each is announced by
     * the broadcast on which the screen calls refreshMarkerIcon / refreshMarkerLabel.
     */
    private void createIcon(final Object tag) {
        // The size, label and paint are fixed here on the calling thread, so the workers do not
        // read fields that may change. For example, density 2 gives 56 px, or 84 px for the
        // selected or narrated spot.
        final int id = markerId(tag);
        final float d = mActivity.getResources().getDisplayMetrics().density;
        final int s = Math.round(ICON_DP * d * (tag instanceof ITourData && (id == selectedId || id == playingId) ? 1.5f : 1f));
        final String label = tag instanceof ITourData && (mMapAction == null || mMapAction.isShowMarkerLabel()) ? ((ITourData) tag).getTourName() : null;
        final Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
        tp.setTextSize(12 * d);
        tp.setTextAlign(Paint.Align.CENTER);
        tp.setColor(Color.WHITE);
        // Pictures are drawn on the marker pool and labels on a separate label pool. Each pass
        // writes to icons before it broadcasts.
        MyApp.getCreateMarkerThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                RectF r = new RectF(0, 0, s, s);
                // The frame is scaled to fill the whole square; a null source rectangle means the
                // entire frame bitmap.
                c.drawBitmap(frame(tag), null, r, null);
                String thumbPath = tag instanceof ITourData ? ((ITourData) tag).getIconPath() : null;
                Bitmap thumb = thumbPath == null || !new File(thumbPath).isFile() ? null : BitmapFactory.decodeFile(thumbPath);
                if (thumb != null) {
                    // The thumbnail is inset by a tenth on each side and stretched over the oval
                    // by the shader matrix. For example, a 56 px icon leaves a 44.8 px oval.
                    r.inset(s / 10f, s / 10f);
                    BitmapShader shader = new BitmapShader(thumb, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Matrix m = new Matrix();
                    m.setRectToRect(new RectF(0, 0, thumb.getWidth(), thumb.getHeight()), r, Matrix.ScaleToFit.FILL);
                    shader.setLocalMatrix(m);
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setShader(shader);
                    c.drawOval(r, p);
                }
                if (tag instanceof MarkerGroupObject) {
                    // The count is centred horizontally, and the 4 dp offset lowers the baseline
                    // toward the middle.
                    c.drawText("" + ((MarkerGroupObject) tag).getTourIdList().size(), s / 2f, s / 2f + 4 * d, tp);
                }
                // The put comes before the broadcast, so the screen's refreshMarkerIcon already
                // finds the picture.
                icons.put(tag, b);
                announce(tag instanceof ITourData ? "Tour_Create_Spot_Market_Icon" : "Tour_Create_Group_Market_Icon", id);
                // Without a label the plain picture stays; otherwise a second pass replaces it.
                if (label == null) {
                    return;
                }
                MyApp.getCreateMarkerLabelThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The label is as wide as the wider of the icon and the text plus 8 dp,
                        // and as high as the icon plus two 18 dp bands. At density 2, a 56 px icon
                        // with 100 px of text gives a width of 116 and a height of 56 + 72 = 128.
                        float tw = tp.measureText(label) + 8 * d;
                        float th = 18 * d;
                        int w = (int) Math.max(s, tw);
                        Bitmap l = Bitmap.createBitmap(w, (int) (s + 2 * th), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(l);
                        // The icon sits in the middle band, with an equal empty band above it. Its
                        // centre stays at the picture's centre, which addMarker puts on the point.
                        c.drawBitmap(b, (w - s) / 2f, th, null);
                        // The sign fills the lower band and is as wide as the text plus its
                        // padding.
                        RectF sign = new RectF((w - tw) / 2f, th + s, (w + tw) / 2f, l.getHeight());
                        c.drawBitmap(MyApp.getAssetImage(MyApp.jdImg + ".png"), null, sign, null);
                        tp.setColor(Color.BLACK);
                        c.drawText(label, w / 2f, sign.bottom - 5 * d, tp);
                        icons.put(tag, l);
                        announce("Tour_Create_Market_Label_Icon", id);
                    }
                });
            }
        });
    }

    private static void announce(String action, int id) {
        // Every broadcast carries the id under the same extra key, whatever its action.
        MyApp.getInstance().sendBroadcast(new Intent(action).putExtra("Tour_Create_Spot_Market_Icon_ID", id));
    }

    // ------------------------------------------------------------------ route and tour lines

    public List<GeoCoordinate> getRouteCoordList() {
        return routeCoordList;
    }

    public void setRouteCoordList(List<GeoCoordinate> list) {
        // A null list becomes an empty one. The caller's list is kept as is, so changes made to it
        // show on the next draw.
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
            // The old line is always removed first, and fewer than two points leave no line.
            removeLine(routeLine);
            routeLine = null;
        }
        List<GeoCoordinate> coords = toMapCoords(routeCoordList);
        if (coords.size() > 1) {
            routeLine = addLine(coords, ROUTE_LINE_COLOR, LINE_WIDTH);
        }
    }

    /** Camera over the chosen route, else over the route of the app. */
    public void chnageRouteLineCamera() {
        // The chosen route is preferred. The app route is stored in data coordinates, so it is
        // converted first.
        List<GeoCoordinate> coords = tourLineCoords.isEmpty() ? toMapCoords(routeCoordList) : tourLineCoords;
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
        // New lists are created rather than cleared, so a MapLineAnim built earlier keeps its own
        // stop data.
        tourLineCoords = new ArrayList<GeoCoordinate>();
        tourLineData = new ArrayList<ITourData>();
        List<Integer> ids = mMapAction == null ? null : mMapAction.getCurrentRouteList();
        // With no route, the old line stays removed and both lists stay empty.
        if (ids == null) {
            return;
        }
        for (Integer id : ids) {
            // Ids missing from the cache are skipped. The two lists stay aligned with each other,
            // but not with ids.
            ITourData td = id == null ? null : TourDataTool.getTourDataCacheForId(id);
            if (td != null) {
                tourLineCoords.add(GeoCoordinate.autoConvertCoord(td.getTourLat(), td.getTourLng()));
                tourLineData.add(td);
            }
        }
        // isDrawTourLine controls only the drawing; the coordinates still serve the camera and the
        // walk.
        if (tourLineCoords.size() > 1 && mMapAction.isDrawTourLine()) {
            tourLine = addLine(tourLineCoords, TOUR_LINE_COLOR, LINE_WIDTH);
        }
        if (moveCamera && !tourLineCoords.isEmpty()) {
            moveCameraToBounds(tourLineCoords);
        }
    }

    // ------------------------------------------------------------------ route-walk animation

    /**
     * Prepares the walk along the chosen route, stopping at its spots, or along the route of the
     * app, stopping at its ends; the walker steps WALK_STEP_M between points, step points a tick.
     */
    public void initMaplineAnim(int step) {
        // Any running walk is stopped first; otherwise its ticks would keep moving the walker.
        mMapLineAnim.stop();
        resetTourLineForApp(false);
        // When the chosen route has two or more spots, every spot is a stop; otherwise only the
        // first and last points of the app route are stops.
        boolean spots = tourLineCoords.size() > 1;
        List<GeoCoordinate> points = spots ? tourLineCoords : toMapCoords(routeCoordList);
        List<GeoCoordinate> line = new ArrayList<GeoCoordinate>();
        ArrayList<Integer> stops = new ArrayList<Integer>();
        for (int i = 0; i < points.size(); i++) {
            GeoCoordinate a = points.get(i);
            // A stop records the line index where its point lands, before that point's
            // interpolated points are appended.
            if (spots || i == 0 || i == points.size() - 1) {
                stops.add(line.size());
            }
            line.add(a);
            GeoCoordinate b = i + 1 < points.size() ? points.get(i + 1) : a;
            // n counts the whole 5 m steps to the next point, and points k = 1..n-1 are
            // interpolated evenly in degrees. For example, 23 m gives n = 4 and three extra
            // points, and anything under 10 m adds none. The last point pairs with itself and adds
            // none.
            int n = (int) (LocalLocationService.getDistance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude()) / WALK_STEP_M);
            for (int k = 1; k < n; k++) {
                line.add(new GeoCoordinate(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * k / n,
                        a.getLongitude() + (b.getLongitude() - a.getLongitude()) * k / n));
            }
        }
        // MapLineAnim raises a step below 1 to 1.
        mMapLineAnim = new MapLineAnim(line, stops, step, spots ? tourLineData : new ArrayList<ITourData>());
    }

    public void startLineAnimateForApp() {
        // isPlayRoute keeps the reset timer from moving the camera while a route plays.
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
        // The animation is replaced rather than reset, so no later start can reuse the old line.
        mMapLineAnim = new MapLineAnim(new ArrayList<GeoCoordinate>(), new ArrayList<Integer>(), 1, new ArrayList<ITourData>());
    }

    private void showWalker(GeoCoordinate c) {
        if (walkerMarker == null) {
            walkerMarker = addMarker(c.getLatitude(), c.getLongitude(), MyApp.getAssetImage(MyApp.locationImg + ".png"), 0f, null);
        } else {
            moveMarker(walkerMarker, c.getLatitude(), c.getLongitude(), 0f);
        }
    }

    private void footEvent(int code) {
        if (mMapAction != null) {
            // Codes 2 and 3 come from the walk; onMapReady passes its own code here too.
            mMapAction.footAnimEvent(code);
        }
    }

    /**
     * A walker moving along a line (map coordinates), one tick every TICK_MS. getLinePointIndex
     * lists the line indices of the stops, getSpotIndex is the walker's line index. Reaching a
     * stop reports footAnimEvent(2) and hands the stop's place (stopData, when the stops are
     * places) to the player; the end reports 3.
     */
    public class MapLineAnim {

        private static final long TICK_MS = 500;

        private final List<GeoCoordinate> line;
        private final ArrayList<Integer> linePointIndex;
        private final int step;
        private final List<ITourData> stopData;
        private int spotIndex = 0;
        private boolean running = false;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                // The walker advances by step points but never past the last one.
                int next = Math.min(line.size() - 1, spotIndex + step);
                // A stop on the way is not passed over.
                for (Integer stop : linePointIndex) {
                    // Only the first stop strictly between the two indices is taken;
                    // initMaplineAnim adds stops in ascending order. For example, at index 10 with
                    // step 4 and a stop at 12, next is 12, not 14.
                    if (stop > spotIndex && stop < next) {
                        next = stop;
                        break;
                    }
                }
                moveTo(next);
                // At the last point the walk ends and reports 3; otherwise the tick re-posts
                // itself.
                if (spotIndex >= line.size() - 1) {
                    running = false;
                    footEvent(3);
                } else {
                    mHandler.postDelayed(this, TICK_MS);
                }
            }
        };

        public MapLineAnim(List<GeoCoordinate> line, ArrayList<Integer> linePointIndex, int step, List<ITourData> stopData) {
            this.line = line;
            this.linePointIndex = linePointIndex;
            this.step = Math.max(1, step);
            this.stopData = stopData;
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
            // A walk needs at least two points, and a second start while it runs is ignored.
            if (line.size() < 2 || running) {
                return;
            }
            // A walk at its start or already finished restarts from the first point, which reports
            // the first stop again. A paused walk resumes where it stood.
            if (spotIndex == 0 || spotIndex >= line.size() - 1) {
                moveTo(0);
            }
            running = true;
            // Any queued tick is cleared so that only one tick chain runs.
            mHandler.removeCallbacks(tick);
            mHandler.postDelayed(tick, TICK_MS);
        }

        void stop() {
            running = false;
            mHandler.removeCallbacks(tick);
        }

        /** Jumps to the next stop and walks on from there (on the last one the walk ends). */
        public void jumpToNextForApp() {
            for (Integer stop : linePointIndex) {
                // Stops are ascending, so the first one beyond the walker is the next stop. With
                // none left, nothing happens.
                if (stop > spotIndex) {
                    jumpTo(stop);
                    return;
                }
            }
        }

        /** Jumps to the previous stop and walks on from there. */
        public void jumpToLastForApp() {
            for (int i = linePointIndex.size() - 1; i >= 0; i--) {
                // Searching from the end finds the closest stop behind the walker. At or before
                // the first stop, nothing happens.
                if (linePointIndex.get(i) < spotIndex) {
                    jumpTo(linePointIndex.get(i));
                    return;
                }
            }
        }

        private void jumpTo(int index) {
            // The ticks are stopped first, so no queued tick moves the walker away from the jump
            // target.
            stop();
            boolean end = index >= line.size() - 1;
            if (end) {
                // Posted: after the pressed button's own updates and before the stop's narration,
                // so the walk ends as at its own end.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        footEvent(3);
                    }
                });
            }
            moveTo(index);
            if (!end) {
                start();
            }
        }

        private void moveTo(int index) {
            if (line.isEmpty()) {
                return;
            }
            // The index is clamped into the line.
            spotIndex = Math.max(0, Math.min(line.size() - 1, index));
            showWalker(line.get(spotIndex));
            // The stop's position among the stops also indexes stopData. App-route walks have an
            // empty stopData, so they report the stop without narration.
            int stop = linePointIndex.indexOf(spotIndex);
            if (stop >= 0) {
                footEvent(2);
                if (stop < stopData.size()) {
                    // Posted, so that the end of the walk (footAnimEvent(3) pauses the speech)
                    // comes before the last stop's narration.
                    final ITourData td = stopData.get(stop);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyApp.getInstance().getTtsService().chooseStartPlay(td, 0.0f, TtsService.PLAY_MODE_MANUAL);
                        }
                    });
                }
            }
        }
    }

    // ------------------------------------------------------------------ footprints

    /** Draws today's footprint line of the current story. */
    public void startTraceLine() {
        TraceLine tl = mMapAction == null ? null : mMapAction.getTraceLine();
        // The old line and points are cleared before any early return, so a missing trace leaves
        // the map without a footprint line.
        clearAllTraceLine();
        if (tl == null || tl.pointList == null) {
            return;
        }
        for (TracePoint tp : tl.pointList) {
            // Footprints are stored in data coordinates and drawn in map coordinates.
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
        // Posting moves every change to traceCoords and the line onto the main thread, so callers
        // on other threads never touch them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                traceCoords.add(GeoCoordinate.autoConvertCoord(tp.getLatitude(), tp.getLongitude()));
                if (traceLine != null) {
                    // The whole list is passed again each time. A single point draws nothing until
                    // a second one arrives.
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
        mMapLineAnim.stop();
        // This drops the reset timer, walk ticks, posted trace points, narration posts and a
        // pending onMapReady.
        mHandler.removeCallbacksAndMessages(null);
        releaseMap();
        // The engine handles are forgotten after releaseMap, so later calls start from fresh
        // markers and lines.
        tourMarkers.clear();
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
        // Returns false for my-position taps (null tag) or when the screen has marker clicks
        // turned off.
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
            // An empty-map tap also reports a null marker click to the screen.
            mMapAction.markerClick(null);
        }
    }

    /** The camera came to rest (map coordinates): the markers follow and the screen is told. */
    protected void onCameraIdle(float zoom, double lat, double lng) {
        // The values are compared exactly. When the settled camera matches what moveCamera stored,
        // the markers are not rebuilt a second time.
        boolean moved = zoom != camZoom || lat != camLat || lng != camLng;
        camLat = lat;
        camLng = lng;
        camZoom = zoom;
        if (moved) {
            refreshMarkers();
        }
        if (mMapAction != null) {
            // The screen gets the centre and the visible corners, all in map coordinates.
            GeoCoordinate[] area = MapUtil.visibleArea(lat, lng, zoom);
            mMapAction.sendMapCenter(lat, lng);
            mMapAction.mapCameraChangeFinish(zoom, area[0], area[1]);
        }
    }

    protected static List<GeoCoordinate> toMapCoords(List<GeoCoordinate> data) {
        // A null list gives an empty list, and null entries are skipped.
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

    /** Adds a marker (map coordinates) with its picture centred on the point; returns the engine's marker. */
    protected abstract Object addMarker(double lat, double lng, Bitmap icon, float rotation, Object tag);

    /**
     * Rotation is in degrees, as myAngle is.
     */
    protected abstract void moveMarker(Object marker, double lat, double lng, float rotation);

    protected abstract void setMarkerIcon(Object marker, Bitmap icon);

    protected abstract void removeMarker(Object marker);

    /** Adds a line (map coordinates); returns the engine's line. */
    protected abstract Object addLine(List<GeoCoordinate> coords, int color, float width);

    protected abstract void setLinePoints(Object line, List<GeoCoordinate> coords);

    protected abstract void removeLine(Object line);

    /** Moves the engine's camera (map coordinates). */
    protected abstract void engineCamera(double lat, double lng, float zoom);

    /**
     * This is the upper bound of moveCamera's clamp and the zoom at which group() stops grouping.
     */
    protected abstract float getMaxZoom();

    /** Takes everything off the map and lets go of it. */
    protected abstract void releaseMap();
}
