/*
 * Defines the contract between a map layout and its hosting screen. The layout queries it for what
 * to draw: spots, spot types, the chosen route, the footprint line, the selected spot, labels and
 * the first camera. Camera changes, taps and route-walk animation steps go back through it.
 * Several answers carry meaning in special values, such as null for "none" or "use stored", -1 for
 * no selection, and the int codes listed per method. The two corners passed to
 * mapCameraChangeFinish come in the same south-west, north-east order that MapUtil.visibleArea
 * returns.
 */
package com.alnora.ahjhs.map;

import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.trace.TraceLine;

import java.util.List;

/**
 * What a map layout asks of, and reports to, the screen that hosts it
 * (NewGuidMapActivity_SdkMapNew implements it).
 */
public interface IMapAction {

    /** The map's current zoom and centre, to be saved for the next start. */
    void sendMapParam(float zoom, double lat, double lng);

    boolean btnChange(boolean status);

    String getCacheParam();

    /** Whether spot markers are shown. */
    boolean isShowSpot();

    void RangeChange(boolean status);

    /** Tour ids of the chosen route line, or null when no route is chosen. */
    List<Integer> getCurrentRouteList();

    boolean isDrawTourLine();

    /** Today's footprint line of the current story, or null. */
    TraceLine getTraceLine();

    /** Tour id of the spot to show selected, -1 for none. */
    int getSelectSpotId();

    boolean isLineAnimate();

    /** A marker was tapped: its tour object, or null for a tap on the empty map. */
    void markerClick(Object obj);

    /**
     * Reports a centre without a zoom, unlike sendMapParam, which carries both.
     */
    void sendMapCenter(double lat, double lng);

    /** The first camera: 100 all spots, 101 the last saved view, 102 the saved route. */
    int getInitMapType();

    /** The saved centre when recent enough, else null. */
    GeoCoordinate getLastCoord();

    float getMapZoom();

    int getTemplateType();

    /**
     * Route-walk animation events: 1 disable prev/next, 2 stop index changed, 3 animation
     * finished, 4 hide map controls, 1999 show map controls.
     */
    void footAnimEvent(int code);

    boolean isSnapsshot();

    /** Whether marker taps are reported through markerClick. */
    boolean isMarkerClick();

    /** A tap on the map background. */
    void mapOnClick();

    /** Spot types to show, or null for the stored filter. */
    List<Integer> getCustomSpotTypes();

    /** The camera came to rest: zoom and the south-west and north-east corners in view. */
    void mapCameraChangeFinish(float zoom, GeoCoordinate min, GeoCoordinate max);

    /** Show the whole area of the tour. */
    void sceneMapFull(int tourId);

    boolean isShowMarkerLabel();
}
