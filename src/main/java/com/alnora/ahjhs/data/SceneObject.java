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
 * (SubObject references), highlighted children, references and pictures. Besides its normal
 * audio it may have a walk-mode audio ("scene audio") and a walk-mode TTS text, used while the
 * user walks inside it.
 */
public class SceneObject extends ITourData {

    private static final long serialVersionUID = 1L;

    public List<SubObject> subObjectList = new ArrayList<SubObject>();
    public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
    public List<RefObject> refList = new ArrayList<RefObject>();
    public List<String> images = new ArrayList<String>();

    /** Md5 (file name) of the walk-mode audio; "" when there is none. */
    public String scene_audio_md5 = "";
    /** Text spoken inside the scene in walk mode. */
    public String scene_tts = "";

    protected List<SpotPlace> spotList = new ArrayList<SpotPlace>();
    protected List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
    protected List<SpotPlace> onsiteSpotList = new ArrayList<SpotPlace>();

    public SceneObject() {
    }

    @Override
    public int getTourType() {
        return 2;
    }

    // ------------------------------------------------------------------ walk-mode audio and text

    /** 1 when the scene has audio of its own (walk-mode or normal), else 0. */
    public int getScene_audio() {
        return hasSceneAudio() || isAudioFlag() ? 1 : 0;
    }

    private boolean hasSceneAudio() {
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
            images = new ArrayList<String>();
        }
        return images;
    }

    // ------------------------------------------------------------------ spots

    public List<SpotPlace> getSpotList() {
        return spotList;
    }

    public void setSpotList(List<SpotPlace> list) {
        spotList = list == null ? new ArrayList<SpotPlace>() : list;
    }

    public synchronized List<SpotPlace> getAllSpotList() {
        List<SpotPlace> list = new ArrayList<SpotPlace>(spotList);
        list.addAll(onsiteSpotList);
        return list;
    }

    public synchronized List<SpotPlace> getAllExploreSpotList() {
        return new ArrayList<SpotPlace>(exploreSpotList);
    }

    public synchronized void setExploreSpotList(List<SpotPlace> list) {
        exploreSpotList = list == null ? new ArrayList<SpotPlace>() : list;
    }

    public synchronized void addOnsiteSpot(SpotPlace sp) {
        if (sp == null) {
            return;
        }
        removeSpot(onsiteSpotList, sp.getId());
        onsiteSpotList.add(sp);
    }

    /** An explore spot was confirmed on site: it moves from the explore spots to the spots. */
    public synchronized void exploreSpotChange(SpotPlace sp) {
        if (sp == null) {
            return;
        }
        removeSpot(exploreSpotList, sp.getId());
        if (!spotList.contains(sp)) {
            removeSpot(spotList, sp.getId());
            spotList.add(sp);
        }
    }

    public synchronized void removeExploreSpotForId(int id) {
        removeSpot(exploreSpotList, id);
    }

    public synchronized List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject marker) {
        return alike(marker, spotList, onsiteSpotList, exploreSpotList);
    }

    public List<SpotTypeClass> getSpotTypeList() {
        return spotTypes(getAllSpotList());
    }

    /** Sub-scenes (loaded object when cached, else the reference) and spots. */
    public List<ITourData> getAllITourData() {
        List<ITourData> list = resolve(subObjectList);
        list.addAll(getAllSpotList());
        return list;
    }

    @Override
    protected List<ITourData> getChildren() {
        return getAllITourData();
    }

    @Override
    protected void computeBounds() {
        super.computeBounds();
        if (!hasBounds()) {
            boundsFrom(getAllITourData());
        }
    }

    /** The scene itself and its spots and sub-scenes within range metres of the user. */
    public List<ITourData> getNearbyObjectList(int range) {
        return nearby(this, getAllITourData(), range);
    }

    /** Markers of the scene's spots, sub-scenes and other points. */
    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
        if (spotMap == null) {
            return;
        }
        for (SubObject sub : subObjectList) {
            if (sub != null) {
                sub.putGeoCoordinate(spotMap);
            }
        }
        for (SpotPlace sp : spotList) {
            if (sp != null) {
                sp.putGeoCoordinate(spotMap);
            }
        }
        getOtherGeoCoordinate(spotMap);
    }

    /** Markers of the spots added on site and of the explore spots. */
    public synchronized void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
        if (spotMap == null) {
            return;
        }
        for (SpotPlace sp : onsiteSpotList) {
            if (sp != null) {
                sp.putGeoCoordinate(spotMap);
            }
        }
        for (SpotPlace sp : exploreSpotList) {
            if (sp != null) {
                sp.putGeoCoordinate(spotMap);
            }
        }
    }

    @Override
    public int getTrueVoiceNum() {
        if (true_voice_num > 0) {
            return true_voice_num;
        }
        int n = isAudioFlag() ? 1 : 0;
        for (SpotPlace sp : getAllSpotList()) {
            if (sp != null && sp.isAudioFlag()) {
                n++;
            }
        }
        return n;
    }
}
