/*
 * Scene data adds walk-mode narration on top of the shared spot-list container. A scene may carry
 * its own walk-mode audio md5 and TTS text, and every walk-mode getter falls back to the normal
 * audio or brief when those are empty. getAudioPath_Scene picks the local file through
 * getAudioPath_Scene_only and asks getSceneAudioUrl for the server address only when that file is
 * missing, so both follow the same md5 choice.
 */
package com.alnora.ahjhs.data;

import android.util.SparseArray;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.NetWorkTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A scene (scenic area, type 2): its spots, explore spots and spots added on site, sub-scenes
 * (SubObject references), highlighted children, references and pictures (all kept by
 * SpotListObject). Besides its normal audio it may have a walk-mode audio ("scene audio") and a
 * walk-mode TTS text, used while the user walks inside it.
 */
public class SceneObject extends SpotListObject {

    private static final long serialVersionUID = 1L;

    /** Md5 (file name) of the walk-mode audio; "" when there is none. */
    public String scene_audio_md5 = "";
    /** Text spoken inside the scene in walk mode. */
    public String scene_tts = "";

    public SceneObject() {
    }

    @Override
    public int getTourType() {
        // Type 2 is also the scene case of TourDataTool.getTourDataId, so a scene with id 5 has
        // tour id 100005.
        return 2;
    }

    // ------------------------------------------------------------------ walk-mode audio and text

    /** 1 when the scene has audio of its own (walk-mode or normal), else 0. */
    public int getScene_audio() {
        return hasSceneAudio() || isAudioFlag() ? 1 : 0;
    }

    private boolean hasSceneAudio() {
        // Both null and "" mean no walk-mode audio, so every getter below then falls back to the
        // normal audio.
        return scene_audio_md5 != null && !scene_audio_md5.isEmpty();
    }

    /** Local file of the walk-mode audio (the normal audio when there is none), never null. */
    public String getAudioPath_Scene_only() {
        if (!hasSceneAudio()) {
            return getAudioPath_only();
        }
        return DefinitionAdv.getAudioPath() + scene_audio_md5;
    }

    public String getSceneAudioUrl() {
        if (!hasSceneAudio()) {
            return getAudioUrl();
        }
        return NetWorkTools.getAudioUrl(scene_audio_md5, getId(), getTourType(), NetWorkTools.Audio_Data_Type_Main);
    }

    /** What the player plays in walk mode: the local file when it exists, else the address. */
    public String getAudioPath_Scene() {
        String path = getAudioPath_Scene_only();
        // isFile is false for a missing file and for a directory; in either case playback streams
        // from the address.
        if (new File(path).isFile()) {
            return path;
        }
        return getSceneAudioUrl();
    }

    /** The walk-mode text, or the brief when the scene has none. */
    public String getScene_tts() {
        if (scene_tts != null && !scene_tts.isEmpty()) {
            return scene_tts;
        }
        return getTtsBrief();
    }

    public List<String> getImages() {
        if (images == null) {
            // The field is public and can be set to null from outside, so a null list is replaced
            // and callers always get a list they can add to.
            images = new ArrayList<String>();
        }
        return images;
    }

    /** Markers of the scene's spots, sub-scenes and other points. */
    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
        // Passing true also adds the markers of the spots, the on-site spots and the explore
        // spots, not just those of the sub-scenes.
        putAllGeoCoordinate(spotMap, true);
    }
}
