/*
 * Static front to per-speaker GuideDataSetTV packages. getSpotSpeak uses the caller's speaker and
 * every other method uses the default speaker. Each method asks the package for the clip list,
 * then finish() sets the text and the trueVoice flag on it. finish() creates a VoiceDataReturn
 * when the package returns null, so every method returns a result. Packages are cached in a static
 * map under the class lock, and only successful loads are cached.
 */
package com.alnora.ahjhs.tts;

import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.OtherUtil;
import com.alnora.ahjhs.trace.TracePointFilter;

import java.io.File;
import java.util.HashMap;

/**
 * Composes what to narrate for a node and an event (spot, whole audio, in city, left city, in
 * scene, outside scene). The recorded clips come from the speaker package through GuideDataSetTV;
 * the text, used when the node has no local audio, is set on the same VoiceDataReturn. Every
 * method returns a non-null result. langType is the value of OtherUtil.getLangType(text).
 */
public class TourGuider {

    private static final String TAG = "TourGuider";

    /**
     * Indexes into the tts_prompts_en and tts_prompts_zh string arrays, so each array must hold at
     * least four format strings in this order.
     */
    private static final int IN_CITY = 0;
    private static final int LEFT_CITY = 1;
    private static final int IN_SCENE = 2;
    private static final int OUTSIDE_SCENE = 3;

    // One loaded speaker package per speaker key (the package's root folder name).
    private static final HashMap<String, GuideDataSetTV> guideSets = new HashMap<String, GuideDataSetTV>();

    private TourGuider() {
    }

    /**
     * The speaker package for the key, loaded once. The package lives in
     * DefinitionAdv.getAudioPath()/<speakerKey>/ where SplashActivity unpacks it. A package that
     * fails to load still gives the node-audio clips (its prompt paths stay "" and are skipped by
     * SoundCollection).
     */
    private static synchronized GuideDataSetTV getGuideSet(String speakerKey) {
        // Null and empty keys share one cache entry.
        String key = speakerKey == null ? "" : speakerKey;
        GuideDataSetTV gds = guideSets.get(key);
        if (gds == null) {
            String folder = new File(DefinitionAdv.getAudioPath(), key).getPath();
            gds = new GuideDataSetTV(folder);
            // init() runs under the class lock, so concurrent first calls load a speaker only
            // once. A failed load is retried on every call.
            boolean ok = gds.init();
            Log.v(TAG, "speaker package " + folder + " loaded=" + ok);
            if (!ok) {
                // Not kept, so a package unpacked later is picked up on the next call.
                return gds;
            }
            guideSets.put(key, gds);
        }
        return gds;
    }

    private static GuideDataSetTV getDefaultGuideSet() {
        return getGuideSet(MyApp.getDefaultSpeaker());
    }

    private static String brief(ITourData td) {
        String text = td.getTtsBrief();
        return text == null ? "" : text;
    }

    /**
     * A null result from the package becomes a new playlist holding only the node and the text.
     * trueVoice is true only when the node's audio exists locally.
     */
    private static VoiceDataReturn finish(VoiceDataReturn vdr, ITourData td, String text) {
        if (vdr == null) {
            vdr = new VoiceDataReturn();
            vdr.setITourData(td);
        }
        vdr.setTextBody(text);
        vdr.setTrueVoice(td != null && td.isAudioLocalExist());
        return vdr;
    }

    /**
     * Narration of a spot. In auto mode: start clip, name, direction, distance, body and
     * extension clips; otherwise the whole node audio. The text is the node's brief.
     */
    public static VoiceDataReturn getSpotSpeak(ITourData td, boolean bAutoPlay, String speakerKey) {
        if (td == null) {
            return new VoiceDataReturn();
        }
        // Unlike the other methods, this uses the caller's speaker package rather than the default
        // one.
        VoiceDataReturn vdr = getGuideSet(speakerKey).getSpotSpeak(td, bAutoPlay, false);
        return finish(vdr, td, brief(td));
    }

    /**
     * Arrival at a spot: start clip, "arrived at", the name part of its audio and the distance
     * (a spot with interaction content gets its narration). The text announces the arrival.
     */
    public static VoiceDataReturn getInfoEnterSpot(ITourData td, String langType) {
        if (td == null) {
            return new VoiceDataReturn();
        }
        VoiceDataReturn vdr = getDefaultGuideSet().getInfoEnterSpot(td, false);
        // Arrival reuses the IN_SCENE prompt, so its text is the same as for entering a scene.
        return finish(vdr, td, announcement(td, langType, IN_SCENE));
    }

    /**
     * A sentence telling where the node lies from the walker, only in auto mode. Never null.
     */
    public static String getDirection(ITourData td, boolean bIsAutoPlay, String langType) {
        if (td == null || !bIsAutoPlay) {
            return "";
        }
        String text = TracePointFilter.getDirection(td.getTourLat(), td.getTourLng(), langType);
        // A null from TracePointFilter becomes an empty text, keeping the never-null rule.
        return text == null ? "" : text;
    }

    /** The whole node audio from the start; the text is the brief. */
    public static VoiceDataReturn getInfoDirect(ITourData td, String langType) {
        if (td == null) {
            return new VoiceDataReturn();
        }
        VoiceDataReturn vdr = getDefaultGuideSet().getInfoDirect(td, false);
        return finish(vdr, td, brief(td));
    }

    /**
     * "Now in city X". Callers in route mode append the brief themselves, so the text holds only
     * the announcement.
     */
    public static VoiceDataReturn getInfoInCityNew(ITourData td, String langType) {
        if (td == null) {
            return new VoiceDataReturn();
        }
        VoiceDataReturn vdr = getDefaultGuideSet().getInfoInCity(td, false);
        return finish(vdr, td, announcement(td, langType, IN_CITY));
    }

    /** "Entered scene X". */
    public static VoiceDataReturn getInfoWithinSceneNew(ITourData td, String langType) {
        if (td == null) {
            return new VoiceDataReturn();
        }
        VoiceDataReturn vdr = getDefaultGuideSet().getInfoEnterScene(td, 0, false);
        return finish(vdr, td, announcement(td, langType, IN_SCENE));
    }

    /** "Outside scene X". */
    public static VoiceDataReturn getInfoOutsideSceneNew(ITourData td, String langType) {
        if (td == null) {
            return new VoiceDataReturn();
        }
        VoiceDataReturn vdr = getDefaultGuideSet().getInfoOutsideScene(td, false);
        return finish(vdr, td, announcement(td, langType, OUTSIDE_SCENE));
    }

    /** "Left city X". */
    public static VoiceDataReturn getInfoOutofcity(ITourData td, String langType) {
        if (td == null) {
            return new VoiceDataReturn();
        }
        VoiceDataReturn vdr = getDefaultGuideSet().getInfoOutofcity(td, false);
        return finish(vdr, td, announcement(td, langType, LEFT_CITY));
    }

    /** The spoken announcement for a boundary event (IN_CITY ... OUTSIDE_SCENE) in langType's language. */
    private static String announcement(ITourData td, String langType, int event) {
        String name = td.getTourName();
        // Any langType other than OtherUtil.LANG_EN, null included, selects the Chinese prompts.
        String[] prompts = MyApp.getInstance().getResources().getStringArray(
                OtherUtil.LANG_EN.equals(langType) ? R.array.tts_prompts_en : R.array.tts_prompts_zh);
        // prompts[event] takes the node name as its format argument; a null name is formatted as
        // an empty text.
        return String.format(prompts[event], name == null ? "" : name);
    }
}
