/*
 * Models a route as a line given by two parallel coordinate arrays, plus its stop references;
 * DataLoad fills tourDataList and the start and end city from subObjectList. A point counts as on
 * the route when it lies within the corridor of any segment. That distance is measured by
 * projecting the point onto the segment on a local flat approximation, then taking the haversine
 * distance to the foot point. getCurrentCity then picks the first city along the route that
 * contains the point.
 */
package com.alnora.ahjhs.data;

import com.alnora.ahjhs.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * A route (type 13) for route roaming: a line through several cities with the cities, scenes and
 * spots along it, and its start and end city. The user is on the route while within the route's
 * radius (the corridor width, default DEFAULT_CORRIDOR metres) of its line.
 */
public class RouteDataObject extends ITourData {

    private static final long serialVersionUID = 1L;

    /** Corridor half-width in metres when the data gives no radius. */
    public static final double DEFAULT_CORRIDOR = 5000;

    /** The route's stops (cities, scenes) as references, in route order, as the data lists them. */
    public List<SubObject> subObjectList = new ArrayList<SubObject>();

    /**
     * Transient, so not kept through serialization; both stay null until DataLoad links the route.
     */
    public transient ITourData itCityStart = null;
    public transient ITourData itCityEnd = null;

    /** Cities, scenes and spots of the route, in route order (built by DataLoad from subObjectList). */
    public transient List<ITourData> tourDataList = new ArrayList<ITourData>();
    /** The route line (WGS-84), same length. */
    public double[] lineLat = new double[0];
    public double[] lineLng = new double[0];

    public RouteDataObject() {
    }

    @Override
    public int getTourType() {
        return 13;
    }

    public List<ITourData> getAllITourData() {
        // A transient field comes back null after deserialization, because field initialisers do
        // not run then; this recreates the list.
        if (tourDataList == null) {
            tourDataList = new ArrayList<ITourData>();
        }
        return tourDataList;
    }

    @Override
    protected List<ITourData> getChildren() {
        return getAllITourData();
    }

    /** The points of the route line as new coordinates. */
    public List<GeoCoordinate> getRouteLine() {
        List<GeoCoordinate> list = new ArrayList<GeoCoordinate>();
        if (lineLat == null || lineLng == null) {
            return list;
        }
        // The arrays are paired by index; extra entries in the longer one are ignored.
        int n = Math.min(lineLat.length, lineLng.length);
        for (int i = 0; i < n; i++) {
            list.add(new GeoCoordinate(lineLat[i], lineLng[i]));
        }
        return list;
    }

    private double corridor() {
        // A radius of 0 or below means the 5000 m default.
        return radius > 0 ? radius : DEFAULT_CORRIDOR;
    }

    /** The area around the line (see TourDataTool.getRouteArea), widened by the corridor. */
    public List<GeoCoordinate> getRouteArea() {
        return TourDataTool.getRouteArea(getRouteLine(), corridor());
    }

    /** Within the corridor of the route line (without a line: the normal area test). */
    @Override
    public boolean inScene(GeoCoordinate coord) {
        if (coord == null) {
            return false;
        }
        // A line of zero points falls back to the box or radius test, one point gives a circle of
        // corridor width, and two or more points are checked segment by segment.
        int n = lineLat == null || lineLng == null ? 0 : Math.min(lineLat.length, lineLng.length);
        if (n == 0) {
            return super.inScene(coord);
        }
        double lat = coord.getLatitude();
        double lng = coord.getLongitude();
        double corridor = corridor();
        if (n == 1) {
            return distance(lat, lng, lineLat[0], lineLng[0]) <= corridor;
        }
        for (int i = 0; i + 1 < n; i++) {
            if (distanceToSegment(lat, lng, lineLat[i], lineLng[i], lineLat[i + 1], lineLng[i + 1]) <= corridor) {
                return true;
            }
        }
        return false;
    }

    /** The city (type 0) of the route, else the route's own town, that contains the point, or null. */
    public ITourData getCurrentCity(GeoCoordinate coord) {
        if (coord == null) {
            return null;
        }
        for (ITourData td : getAllITourData()) {
            // Only entries of type 0 count; a SubObject reference is swapped for the loaded city
            // when the cache has it, and is tested itself otherwise.
            if (td != null && td.getTourType() == 0) {
                ITourData city = td;
                if (td instanceof SubObject) {
                    ITourData loaded = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, td.getTourId());
                    if (loaded != null) {
                        city = loaded;
                    }
                }
                // Cities are tried in route order, and the first one containing the point wins.
                if (city.inScene(coord)) {
                    return city;
                }
            }
        }
        // No route city matched, so the town TourDataTool relates to the route is tried last.
        ITourData town = TourDataTool.getRelatedCity(getId(), getTourType());
        return town != null && town.inScene(coord) ? town : null;
    }

    /**
     * Metres from the point to the segment, on a local flat projection (good for the few
     * kilometres a corridor spans).
     */
    private static double distanceToSegment(double lat, double lng, double lat1, double lng1,
                                            double lat2, double lng2) {
        double cos = Math.cos(Math.toRadians(lat));
        // Longitudes are scaled by the cosine of the point's latitude, so both axes are in roughly
        // equal units near the point.
        double x = lng * cos, y = lat;
        double x1 = lng1 * cos, y1 = lat1;
        double x2 = lng2 * cos, y2 = lat2;
        double dx = x2 - x1, dy = y2 - y1;
        double len2 = dx * dx + dy * dy;
        // A zero-length segment gives t = 0, which is its first endpoint.
        double t = len2 == 0 ? 0 : ((x - x1) * dx + (y - y1) * dy) / len2;
        // Clamping to 0..1 keeps the foot point on the segment, so past either end the distance to
        // that endpoint is used. Example: segment (0,0) to (0,1) and point (0.01, 0.5) give t =
        // 0.5, foot point (0, 0.5), and a distance of about 1,113 m.
        t = Math.max(0, Math.min(1, t));
        double px = x1 + t * dx;
        double py = y1 + t * dy;
        // Undoes the scaling to get the foot point's longitude back.
        double pLng = cos > 1e-9 ? px / cos : px;
        return distance(lat, lng, py, pLng);
    }
}
