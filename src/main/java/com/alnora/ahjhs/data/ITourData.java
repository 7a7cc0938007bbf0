/*
 * Holds the fields shared by all tour objects and the geometry built on them. Distances use the
 * haversine formula, and the bounding box is filled lazily, either from the radius or around the
 * children; area tests use that box first and the radius second. Subclasses supply getTourType and
 * getChildren, and both the bounds and the search bank walk those children. Static helpers serve
 * the subclasses: resolving SubObject references through the TourDataTool cache, filtering by
 * distance to the user's position (read from GlobalParam on each call), counting spot categories
 * and putting marker coordinates into SparseArrays.
 */
package com.alnora.ahjhs.data;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.NetWorkTools;
import com.alnora.ahjhs.service.Rectangle;
import com.alnora.ahjhs.total.model.SearchResultObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One object of the tour data: a city (type 0), country (1), scene (2), spot (3), route (13) or
 * a SubObject standing for a not yet loaded city, scene or continent (100).
 *
 * The fields carry the names of the tour data (complex_id, name, latitude, ...). Coordinates are
 * WGS-84. The combined key getTourId() equals TourDataTool.getTourDataId(getTourType(), getId())
 * and is unique across types; the caches and SparseArrays are keyed by it.
 *
 * Objects are Serializable: a SpotPlace travels in Intents, and lists of them are cached.
 */
public abstract class ITourData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Earth radius in metres for the haversine distance. */
    private static final double EARTH_RADIUS = 6378137.0;

    /** Id of the object within its type. */
    public int complex_id = -1;
    public String name = "";
    public String name_en = "";
    /** Centre, WGS-84. */
    public double latitude = 0;
    public double longitude = 0;
    public int parentId = -1;
    public int parentType = -1;

    /** Radius of the place in metres. */
    protected double radius = 0;
    /** Rating 0..100. */
    protected double score = 0;
    /** Introduction text shown on the detail page. */
    public String desc = "";
    /** Text spoken by TTS when no recorded audio exists. */
    public String tts_brief = "";

    /** Md5 (file name) of the object's narration audio; "" when it has none. */
    public String audio_file_md5 = "";
    /** Length in ms of the spoken name at the start of the audio; 0 or less = unknown. */
    public int audio_head = 0;
    /** The object's recorded audio comes in an audio package that has to be downloaded. */
    public boolean audio_zip = false;
    /** Md5 (file name) of the thumbnail image; 32 characters when it can be downloaded. */
    public String thumb_file_md5 = "";
    /** Number of recorded ("true voice") audio items, as the tour data gives it. */
    public int true_voice_num = 0;
    /** Number of practical guide entries. */
    public int guide_num = 0;

    /** Map zoom range in which the object is drawn as one marker. */
    protected float minZoom = 0;
    protected float maxZoom = 0;

    /** Bounding box; all 0 when unknown (then the centre and radius are used). */
    public double minLat = 0;
    public double maxLat = 0;
    public double minLng = 0;
    public double maxLng = 0;

    public List<ComplexObject> complexList = new ArrayList<ComplexObject>();
    public List<Route> routeList = new ArrayList<Route>();
    /** Node parameters of the form "A_B_C". */
    public List<String> paramList = new ArrayList<String>();

    /** Last computed distance to the user in metres, -1 = unknown. */
    protected transient int toSelfDistance = -1;

    // ------------------------------------------------------------------ identity

    /** Type code: 0 city, 1 country, 2 scene, 3 spot, 13 route (SubObject: the type it stands for). */
    public abstract int getTourType();

    public int getId() {
        return complex_id;
    }

    public int getTourId() {
        return TourDataTool.getTourDataId(getTourType(), getId());
    }

    public String getTourName() {
        return name == null ? "" : name;
    }

    public int getParentId() {
        return parentId;
    }

    public int getParentType() {
        return parentType;
    }

    // ------------------------------------------------------------------ place

    public double getTourLat() {
        return latitude;
    }

    public double getTourLng() {
        return longitude;
    }

    public double getTourRadius() {
        return radius;
    }

    public void setTourRadius(double radius) {
        this.radius = radius;
    }

    public double getTourScore() {
        return score;
    }

    public void setTourScore(double score) {
        this.score = score;
    }

    /** A new coordinate of the centre, named after the object and tagged with it. */
    public GeoCoordinate getGeoCoordinate() {
        // A new coordinate is built on each call; its tag is the object itself, so code holding
        // the coordinate can get back to its tour object.
        GeoCoordinate coord = new GeoCoordinate(latitude, longitude);
        coord.setName(getTourName());
        coord.setTag(this);
        return coord;
    }

    /** Whole metres from the given point to the centre. */
    public int getToSelfDistance(double lat, double lng) {
        // The fractional metres are cut off, so 1234.9 m gives 1234, and the result is stored for
        // the no-argument overload.
        toSelfDistance = (int) distance(lat, lng, latitude, longitude);
        return toSelfDistance;
    }

    /**
     * Metres to the user's rough position. Without a position the last computed value is
     * returned (-1 when there is none).
     */
    public int getToSelfDistance() {
        // The position is looked up on every call; when none is known, the value stored by an
        // earlier call is returned unchanged.
        double[] pos = currentPosition();
        if (pos != null) {
            return getToSelfDistance(pos[0], pos[1]);
        }
        return toSelfDistance;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /** Stores the zoom that fits the object's whole area. */
    public void resetMaxZoom(float zoom) {
        this.maxZoom = zoom;
    }

    public double getMinLat() {
        // Each bounds getter fills the box on first use. Once filled, the box stays fixed, so a
        // later setTourRadius does not change it.
        computeBounds();
        return minLat;
    }

    public double getMaxLat() {
        computeBounds();
        return maxLat;
    }

    public double getMinLng() {
        computeBounds();
        return minLng;
    }

    public double getMaxLng() {
        computeBounds();
        return maxLng;
    }

    /** The bounding box of the object's area. */
    public Rectangle getRectangle() {
        computeBounds();
        // Rectangle takes the sides in the order minLat, minLng, maxLat, maxLng.
        return new Rectangle(minLat, minLng, maxLat, maxLng);
    }

    /**
     * Whether the point lies in the object's area: inside the bounding box when it is known, else
     * within the radius of the centre.
     */
    public boolean inScene(GeoCoordinate coord) {
        if (coord == null) {
            return false;
        }
        return insideArea(coord.getLatitude(), coord.getLongitude());
    }

    protected boolean insideArea(double lat, double lng) {
        computeBounds();
        if (hasBounds()) {
            // Points on the box edges count as inside.
            return lat >= minLat && lat <= maxLat && lng >= minLng && lng <= maxLng;
        }
        if (radius > 0) {
            return distance(lat, lng, latitude, longitude) <= radius;
        }
        // With no box and no positive radius the object has no area and contains nothing.
        return false;
    }

    boolean hasBounds() {
        // All four sides at zero mark an unknown box, so a box lying exactly at 0,0 also counts as
        // unknown.
        return !(minLat == 0 && maxLat == 0 && minLng == 0 && maxLng == 0);
    }

    /** Fills the bounding box from centre and radius, else around the contents, when it is unknown. */
    protected void computeBounds() {
        if (hasBounds()) {
            return;
        }
        if (radius > 0) {
            // Example: radius 1000 m at latitude 60 gives dLat of about 0.008983 degrees; with cos
            // 60 = 0.5, dLng is about 0.017966 degrees, because a degree of longitude shrinks with
            // the cosine of the latitude.
            double dLat = Math.toDegrees(radius / EARTH_RADIUS);
            double cos = Math.cos(Math.toRadians(latitude));
            // Near the poles the cosine approaches 0; below 1e-6 the latitude offset is used
            // instead of dividing by it.
            double dLng = cos > 1e-6 ? dLat / cos : dLat;
            minLat = latitude - dLat;
            maxLat = latitude + dLat;
            minLng = longitude - dLng;
            maxLng = longitude + dLng;
        } else {
            // Without a radius: the box around the object's contents (a spot has none).
            boundsFrom(getChildren());
        }
    }

    /** Sets the bounding box around the centres (and radii) of the objects, when there are any. */
    void boundsFrom(List<? extends ITourData> objects) {
        if (objects == null || objects.isEmpty()) {
            return;
        }
        // The start values are the opposite extremes, so the first object counted sets all four
        // sides.
        double a = 90, b = -90, c = 180, d = -180;
        boolean any = false;
        for (ITourData td : objects) {
            // Nulls, the object itself and children at exactly 0,0, which have no position, are
            // skipped.
            if (td == null || td == this || (td.latitude == 0 && td.longitude == 0)) {
                continue;
            }
            // A negative radius counts as 0, so such a child adds only its centre.
            double dLat = Math.toDegrees(Math.max(0, td.radius) / EARTH_RADIUS);
            double cos = Math.cos(Math.toRadians(td.latitude));
            double dLng = cos > 1e-6 ? dLat / cos : dLat;
            a = Math.min(a, td.latitude - dLat);
            b = Math.max(b, td.latitude + dLat);
            c = Math.min(c, td.longitude - dLng);
            d = Math.max(d, td.longitude + dLng);
            any = true;
        }
        // When no child counts, the box stays unknown and computeBounds tries again on its next
        // call.
        if (any) {
            minLat = a;
            maxLat = b;
            minLng = c;
            maxLng = d;
        }
    }

    // ------------------------------------------------------------------ texts and pictures

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public String getTtsBrief() {
        // A null or empty brief falls back to the description, which is never null.
        if (tts_brief != null && !tts_brief.isEmpty()) {
            return tts_brief;
        }
        return getDesc();
    }

    /** Md5 of the thumbnail, never null. */
    public String getThumbName() {
        return thumb_file_md5 == null ? "" : thumb_file_md5;
    }

    /** Local file of the thumbnail. */
    public String getThumbPath() {
        return DefinitionAdv.getThumbPath() + File.separator + getThumbName();
    }

    /** Local file of the marker icon (the thumbnail). */
    public String getIconPath() {
        return getThumbPath();
    }

    public int getGuideNum() {
        return guide_num;
    }

    public List<String> getParamList() {
        if (paramList == null) {
            paramList = new ArrayList<String>();
        }
        return paramList;
    }

    // ------------------------------------------------------------------ audio

    public boolean isAudioFlag() {
        return audio_file_md5 != null && !audio_file_md5.isEmpty();
    }

    /** Local file of the narration audio (named by its md5), never null. */
    public String getAudioPath_only() {
        return TourDataTool.getLocalAudioFile(audio_file_md5, getId(), getTourType());
    }

    /** Server address of the narration audio. */
    public String getAudioUrl() {
        // A null md5 is passed on as an empty string.
        return NetWorkTools.getAudioUrl(audio_file_md5 == null ? "" : audio_file_md5, getId(), getTourType(),
                NetWorkTools.Audio_Data_Type_Main);
    }

    /** Local file of the narration audio, whether it is there yet or not (getAudioUrl streams it). */
    public String getAudioPath() {
        return getAudioPath_only();
    }

    public boolean isAudioLocalExist() {
        // Needs both an md5 and a regular file at the local path; a directory at that path does
        // not count.
        return isAudioFlag() && new File(getAudioPath_only()).isFile();
    }

    public boolean isAudioZipNeedDownload() {
        return audio_zip;
    }

    public int getAudioHead() {
        return audio_head;
    }

    public int getComplexNum() {
        return getComplexList().size();
    }

    public List<ComplexObject> getComplexList() {
        if (complexList == null) {
            complexList = new ArrayList<ComplexObject>();
        }
        return complexList;
    }

    /**
     * Recorded audio items: the number the tour data gives, or else the own audio plus the audio
     * extensions.
     */
    public int getTrueVoiceNum() {
        // A count above 0 from the data wins. Otherwise, for example, an own audio md5 plus two
        // complexList entries with media_type_id 3 and one entry with another value give 1 + 2 =
        // 3.
        if (true_voice_num > 0) {
            return true_voice_num;
        }
        int n = isAudioFlag() ? 1 : 0;
        for (ComplexObject co : getComplexList()) {
            if (co != null && co.media_type_id == 3) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ routes and search

    public List<Route> getRouteList() {
        if (routeList == null) {
            routeList = new ArrayList<Route>();
        }
        return routeList;
    }

    /** The route with this name, or null. */
    public Route searchRouteForKey(String key) {
        if (key == null) {
            return null;
        }
        for (Route route : getRouteList()) {
            // The name must match exactly, case included, and the first route in list order wins.
            if (route != null && key.equals(route.getName())) {
                return route;
            }
        }
        return null;
    }

    /** Search entries for the object and everything under it. */
    public List<SearchResultObject> readSearchBank() {
        List<SearchResultObject> list = new ArrayList<SearchResultObject>();
        readSearchBank(list);
        return list;
    }

    /** Adds the object, unless listed already (a route lists places of its town), and all under it. */
    private void readSearchBank(List<SearchResultObject> list) {
        // This linear scan by id and type also ends the walk when a child leads back to an object
        // already listed.
        for (SearchResultObject o : list) {
            if (o.getId() == getId() && o.getType() == getTourType()) {
                return;
            }
        }
        list.add(new SearchResultObject(getTourName(), getId(), getTourType()));
        // The walk is depth-first: each object is followed by everything under it before its next
        // sibling.
        for (ITourData td : getChildren()) {
            if (td != null) {
                td.readSearchBank(list);
            }
        }
    }

    /** The objects under this one (none for a spot). */
    protected List<ITourData> getChildren() {
        // Subclasses with contents override this; both computeBounds and readSearchBank rely on
        // it.
        return new ArrayList<ITourData>();
    }

    @Override
    public String toString() {
        // A city with complex_id 12 gives "CityObject{0_12 <name>}".
        return getClass().getSimpleName() + "{" + getTourType() + "_" + getId() + " " + getTourName() + "}";
    }

    // ------------------------------------------------------------------ helpers

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        // With this Earth radius, one degree of latitude comes to about 111,319 m.
        double rLat1 = Math.toRadians(lat1);
        double rLat2 = Math.toRadians(lat2);
        double dLat = rLat2 - rLat1;
        double dLng = Math.toRadians(lng2 - lng1);
        double s = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(rLat1) * Math.cos(rLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Rounding can push the root slightly above 1; the cap keeps asin from returning NaN.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(s)));
    }

    /** The user's rough position {lat, lng}, or null when none is known. */
    static double[] currentPosition() {
        try {
            GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
            // A fix within 0.01 degrees of 0,0 on both axes is treated as no position.
            if (coord != null && (Math.abs(coord.getLatitude()) > 0.01 || Math.abs(coord.getLongitude()) > 0.01)) {
                return new double[]{coord.getLatitude(), coord.getLongitude()};
            }
        } catch (Exception e) {
            // No GlobalParam (no application yet): no position.
        }
        return null;
    }

    /** Whether the object is within range metres of the point (its radius counts as inside). */
    boolean isWithin(double lat, double lng, int range) {
        // Example: radius 500 m, centre 1800 m away, range 1500 gives 1800 - 500 = 1300, which is
        // at most 1500, so the object is within range; points inside the area pass before this
        // test.
        if (insideArea(lat, lng)) {
            return true;
        }
        return distance(lat, lng, latitude, longitude) - Math.max(0, radius) <= range;
    }

    /** For each sub object the loaded object from the cache when there is one, else itself. */
    static List<ITourData> resolve(List<? extends ITourData> subs) {
        List<ITourData> list = new ArrayList<ITourData>();
        // A null list gives an empty list; null entries are dropped, and objects that are not
        // SubObjects pass through unchanged.
        if (subs == null) {
            return list;
        }
        for (ITourData sub : subs) {
            if (sub == null) {
                continue;
            }
            ITourData loaded = null;
            if (sub instanceof SubObject) {
                loaded = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, sub.getTourId());
            }
            list.add(loaded != null ? loaded : sub);
        }
        return list;
    }

    /**
     * The owner itself and those of the objects that lie within range metres of the user. Without
     * a known position nothing is filtered out.
     */
    static List<ITourData> nearby(ITourData owner, List<? extends ITourData> objects, int range) {
        List<ITourData> list = new ArrayList<ITourData>();
        double[] pos = currentPosition();
        // The owner always comes first and is kept whatever its distance.
        if (owner != null) {
            list.add(owner);
        }
        if (objects == null) {
            return list;
        }
        for (ITourData td : objects) {
            // Without a known position, every non-null object is kept.
            if (td != null && (pos == null || td.isWithin(pos[0], pos[1], range))) {
                list.add(td);
            }
        }
        return list;
    }

    /** The categories of the spots with their counts, in order of first appearance. */
    static List<SpotTypeClass> spotTypes(List<SpotPlace> spots) {
        // Two parallel lists keep the categories in first-seen order with their counts; for
        // example, categories 2, 5, 2 give (2, 2) and then (5, 1).
        List<Integer> types = new ArrayList<Integer>();
        List<Integer> counts = new ArrayList<Integer>();
        if (spots != null) {
            for (SpotPlace sp : spots) {
                if (sp == null) {
                    continue;
                }
                int index = types.indexOf(sp.getTourDataType());
                if (index < 0) {
                    types.add(sp.getTourDataType());
                    counts.add(1);
                } else {
                    counts.set(index, counts.get(index) + 1);
                }
            }
        }
        List<SpotTypeClass> list = new ArrayList<SpotTypeClass>();
        for (int i = 0; i < types.size(); i++) {
            list.add(new SpotTypeClass(types.get(i), counts.get(i)));
        }
        return list;
    }

    /** The spots of the lists that belong to the alike marker. */
    @SafeVarargs
    static List<SpotPlace> alike(AlikeMarkerObject marker, List<SpotPlace>... lists) {
        List<SpotPlace> result = new ArrayList<SpotPlace>();
        if (marker == null) {
            return result;
        }
        // Null lists are skipped; a spot found in several lists is added once, as contains
        // compares with equals.
        for (List<SpotPlace> spots : lists) {
            if (spots == null) {
                continue;
            }
            for (SpotPlace sp : spots) {
                if (marker.matches(sp) && !result.contains(sp)) {
                    result.add(sp);
                }
            }
        }
        return result;
    }

    /** Removes the spot with this id from the list; true when one was removed. */
    static boolean removeSpot(List<SpotPlace> spots, int id) {
        if (spots == null) {
            return false;
        }
        // Only the first spot with the id is removed.
        for (int i = 0; i < spots.size(); i++) {
            SpotPlace sp = spots.get(i);
            if (sp != null && sp.getId() == id) {
                spots.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Adds the object's marker coordinate to the map under its tour id. */
    void putGeoCoordinate(android.util.SparseArray<GeoCoordinate> spotMap) {
        if (spotMap != null) {
            // SparseArray.put replaces an entry with the same key, so a second object with the
            // same tour id overwrites the earlier marker.
            spotMap.put(getTourId(), getGeoCoordinate());
        }
    }

    /** Adds the marker coordinates of the objects (nulls skipped) to the map. */
    static void putGeoCoordinates(List<? extends ITourData> objects,
            android.util.SparseArray<GeoCoordinate> spotMap) {
        // The list itself must not be null; only null entries are skipped.
        for (ITourData td : objects) {
            if (td != null) {
                td.putGeoCoordinate(spotMap);
            }
        }
    }

    /** The recorded audio items of the sub objects together. */
    static int subVoiceNum(List<SubObject> subs) {
        int n = 0;
        // As above, the list must not be null; null entries are skipped.
        for (SubObject sub : subs) {
            if (sub != null) {
                n += sub.getTrueVoiceNum();
            }
        }
        return n;
    }
}
