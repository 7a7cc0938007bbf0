/*
 * Spot data with on-site status, playback flags and delayed loading. Its getters mostly pass
 * through to ITourData (text, audio path, thumbnail, distance) under spot-specific names, and null
 * text or picture lists become empty values. inScene checks the circle around the spot.
 * isDataComplete tells whether a spot that arrived only as a list entry has its full data file on
 * disk.
 */
package com.alnora.ahjhs.data;

import com.alnora.ahjhs.service.GeoCoordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A spot (type 3): a sight of a city or scene, narrated when the user comes within its radius.
 * Also used for on-site spots the user found or added (localSpot false) and for explore spots.
 * Travels in Intents (DetailActivity extra "object"), so it is Serializable through ITourData.
 */
public class SpotPlace extends ITourData {

    private static final long serialVersionUID = 1L;

    /** Spot category: below 100 normal, 300 and above not clickable on the map. */
    public int tour_data_type = 0;
    /** Only the basic data from the parent's list is loaded; the full data is a separate file. */
    public boolean isDelayedLoad = false;
    public List<RefObject> refList = new ArrayList<RefObject>();
    /** Pictures of the spot (md5 names or addresses). */
    public List<String> imageList = new ArrayList<String>();
    /** Export flag: false = never narrated automatically. */
    public boolean is_play = true;

    /** false for spots found or added on site. */
    private boolean localSpot = true;
    /** Name of the on-site folder that corrected or added the spot. */
    private String onsiteName = "";

    public SpotPlace() {
    }

    @Override
    public int getTourType() {
        // Type 3 maps to tour id 200000 plus the id in TourDataTool.
        return 3;
    }

    public int getTourDataType() {
        return tour_data_type;
    }

    public boolean isPlay() {
        return is_play;
    }

    public void setLocalSpot(boolean localSpot) {
        this.localSpot = localSpot;
    }

    public String getOnsiteName() {
        // A null set through setOnsiteName reads back as "".
        return onsiteName == null ? "" : onsiteName;
    }

    public void setOnsiteName(String onsiteName) {
        this.onsiteName = onsiteName;
    }

    /** The spot's text (its introduction), never null. */
    public String getSpotContext() {
        return getDesc();
    }

    public void setSpotContext(String text) {
        this.desc = text == null ? "" : text;
    }

    public List<String> getImageList() {
        if (imageList == null) {
            // A null list is replaced lazily, so callers can always add pictures.
            imageList = new ArrayList<String>();
        }
        return imageList;
    }

    /** What the player plays for this spot (local file or server address). */
    public String getSpotAudioPath() {
        return getAudioPath();
    }

    /** Picture for the notification and lists: the thumbnail file. */
    public String getSpotIconPath() {
        return getThumbPath();
    }

    /** Last computed distance to the user in metres (-1 = unknown). */
    public int getToDist() {
        return toSelfDistance;
    }

    /** Recomputes the distance to the user's rough position. */
    public void updateDistance() {
        // Called only for its effect; the returned distance is dropped, and getToDist reads
        // toSelfDistance.
        getToSelfDistance();
    }

    /** Within the spot's radius. */
    @Override
    public boolean inScene(GeoCoordinate coord) {
        if (coord == null) {
            return false;
        }
        // The test uses <=, so a user exactly on the radius counts as inside; a null coordinate
        // never does.
        return distance(coord.getLatitude(), coord.getLongitude(), latitude, longitude) <= radius;
    }

    /** Whether the full data of a delay-loaded spot is on disk. */
    public boolean isDataComplete() {
        if (!isDelayedLoad) {
            // A spot not marked for delayed loading already carries its full data.
            return true;
        }
        // Type 3 with the all-zip data type names the archive of this spot's full data. Only
        // whether it exists is checked, not its contents.
        String path = DataDownTool.getDataDownPath(getId(), 3, DataDownTool.data_type_all_zip);
        return new File(path).exists();
    }
}
