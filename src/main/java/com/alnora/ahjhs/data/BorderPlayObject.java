/*
 * Describes one crossing between two places and turns it into speech content. It stamps its
 * creation time so that repeats can be filtered: isSame compares the tour ids of both ends, and
 * isInTimeWindow tells whether an older crossing still blocks a newer one. getSpeakContent builds
 * the entering clip from the new place's type. When isLeaving holds, it puts the leaving clip for
 * the old city or scene first and merges the audio lists and texts into one result.
 */
package com.alnora.ahjhs.data;

import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.tts.TourGuider;
import com.alnora.ahjhs.tts.VoiceDataReturn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A border announcement: the user entered the place "current", coming from "previous" (may be
 * null). GlobalParam keeps the recent ones to avoid repeating the same announcement within the
 * time window.
 */
public class BorderPlayObject {

    private final ITourData current;
    private final ITourData previous;
    private final long timeWindow;
    private final long createTime;

    /**
     * @param current    the place entered
     * @param previous   the place before it, or null
     * @param timeWindow ms during which the same announcement is not repeated
     */
    public BorderPlayObject(ITourData current, ITourData previous, long timeWindow) {
        this.current = current;
        this.previous = previous;
        this.timeWindow = timeWindow;
        // Taken at construction, so the window runs from when the crossing was recorded, not from
        // playback.
        this.createTime = System.currentTimeMillis();
    }

    public ITourData getITourData() {
        return current;
    }

    public long getCreateTime() {
        return createTime;
    }

    /** Whether this (older) announcement is still inside its window at the time of the newer one. */
    public boolean isInTimeWindow(BorderPlayObject newer) {
        // Measured against the newer object's stamp: created at 10 000 ms with a 60 000 ms window,
        // a newer one at 50 000 ms is inside (40 000 < 60 000), while one at 70 000 ms is not.
        // Without a newer object the current time is used.
        long now = newer == null ? System.currentTimeMillis() : newer.createTime;
        return now - createTime < timeWindow;
    }

    /** Same place entered, coming from the same place. */
    public boolean isSame(BorderPlayObject other) {
        if (other == null) {
            return false;
        }
        // Missing ends compare as id -1, so two crossings into the same place, both without a
        // previous place, count as the same.
        return tourIdOf(current) == tourIdOf(other.current) && tourIdOf(previous) == tourIdOf(other.previous);
    }

    private static int tourIdOf(ITourData td) {
        // -1 marks a missing place in the comparisons of isSame.
        return td == null ? -1 : td.getTourId();
    }

    private static String nameOf(ITourData td) {
        return td == null ? "null" : td.getTourName() + "(" + td.getTourId() + ")";
    }

    /** One line for the logs. */
    public String print() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(createTime));
        return time + " " + nameOf(previous) + " -> " + nameOf(current) + " window=" + timeWindow;
    }

    /**
     * What to say: leaving the previous place (a city or scene the new place is not part of, and
     * no farther away than radiusKm), then entering the new one, by the new place's type. The
     * clips and texts come from TourGuider; the result's tour data is the new place.
     */
    public VoiceDataReturn getSpeakContent(double radiusKm) {
        if (current == null) {
            // An empty result when there is no place entered.
            return new VoiceDataReturn();
        }
        VoiceDataReturn enter = enterContent(current);

        if (isLeaving(radiusKm)) {
            VoiceDataReturn leave;
            // The language comes from the old place's own brief, so the leaving part may be in a
            // different language from the entering part.
            String lang = OtherUtil.getLangType(previous.getTtsBrief());
            // Type 0 is a city; the only other type that reaches here is 2, since isLeaving admits
            // only 0 and 2.
            if (previous.getTourType() == 0) {
                leave = TourGuider.getInfoOutofcity(previous, lang);
            } else {
                leave = TourGuider.getInfoOutsideSceneNew(previous, lang);
            }
            VoiceDataReturn result = new VoiceDataReturn();
            result.setITourData(current);
            result.addTrueVoiceAll(leave.getTrueVoiceAll());
            result.addTrueVoiceAll(enter.getTrueVoiceAll());
            String leaveText = leave.getTextBody() == null ? "" : leave.getTextBody();
            String enterText = enter.getTextBody() == null ? "" : enter.getTextBody();
            // The leaving text comes first, separated by CRLF; when it is empty, only the entering
            // text remains.
            result.setTextBody(leaveText.isEmpty() ? enterText : leaveText + "\r\n" + enterText);
            // The recorded-voice flag follows the entering part only.
            result.setTrueVoice(enter.isTrueVoice());
            return result;
        }
        return enter;
    }

    private static VoiceDataReturn enterContent(ITourData td) {
        String lang = OtherUtil.getLangType(td.getTtsBrief());
        VoiceDataReturn vdr;
        switch (td.getTourType()) {
            case 0:
                vdr = TourGuider.getInfoInCityNew(td, lang);
                break;
            case 2:
                vdr = TourGuider.getInfoWithinSceneNew(td, lang);
                break;
            case 3:
                vdr = TourGuider.getInfoEnterSpot(td, lang);
                break;
            default:
                vdr = TourGuider.getInfoDirect(td, lang);
                break;
        }
        // Makes sure the result names the place even if TourGuider left it unset.
        if (vdr.getITourData() == null) {
            vdr.setITourData(td);
        }
        return vdr;
    }

    /**
     * The previous place is a city or scene, differs from the new one and does not contain it;
     * either it is a part of the new place or its centre lies within radiusKm of the new place.
     */
    private boolean isLeaving(double radiusKm) {
        // No previous place, or the same id, means nothing was left.
        if (previous == null || previous.getTourId() == current.getTourId()) {
            return false;
        }
        int type = previous.getTourType();
        if (type != 0 && type != 2) {
            return false;
        }
        if (current.getParentId() == previous.getId() && current.getParentType() == type) {
            // Entered a part of it: nothing was left.
            return false;
        }
        if (previous.getParentId() == current.getId() && previous.getParentType() == current.getTourType()) {
            // Back from a part of it into the whole (scene -> its city).
            return true;
        }
        double dist = ITourData.distance(previous.getTourLat(), previous.getTourLng(),
                current.getTourLat(), current.getTourLng());
        // Compared against radiusKm * 1000, so the distance is taken as metres: 1.5 km allows 1500
        // m. A radius of zero or less treats every distance as near.
        return radiusKm <= 0 || dist <= radiusKm * 1000;
    }
}
