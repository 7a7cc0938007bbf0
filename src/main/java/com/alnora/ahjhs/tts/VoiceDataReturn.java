/*
 * Carries one node's narration result from whoever builds it to the player: setters fill the node,
 * the clip playlist, the fallback text and the recorded-audio flag, and getters read them back.
 * The flag is set on its own and is not derived from the clip list, so callers must keep the two
 * in step.
 */
package com.alnora.ahjhs.tts;

import com.alnora.ahjhs.data.ITourData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What to narrate for one node: the recorded clips in play order, the text to speak when no
 * recorded audio exists, and the node shown in the UI. A null node means "cannot play". The clip
 * list and the text are never null; "" means no text.
 */
public class VoiceDataReturn implements Serializable {

    private static final long serialVersionUID = 1L;

    private ITourData iTourData = null;
    /**
     * Final, and getTrueVoiceAll returns this list itself rather than a copy, so a caller that
     * edits the returned list edits this object's playlist.
     */
    private final List<VoiceUnit> trueVoiceAll = new ArrayList<VoiceUnit>();
    private String textBody = "";
    private boolean trueVoice = false;

    public VoiceDataReturn() {
    }

    public ITourData getITourData() {
        return iTourData;
    }

    public void setITourData(ITourData iTourData) {
        this.iTourData = iTourData;
    }

    /** Appends the clips to the end of the playlist. */
    public void addTrueVoiceAll(List<VoiceUnit> list) {
        if (list != null) {
            trueVoiceAll.addAll(list);
        }
    }

    public List<VoiceUnit> getTrueVoiceAll() {
        return trueVoiceAll;
    }

    public String getTextBody() {
        return textBody;
    }

    public void setTextBody(String textBody) {
        this.textBody = textBody == null ? "" : textBody;
    }

    /** True when recorded audio is available for the node. */
    public boolean isTrueVoice() {
        return trueVoice;
    }

    public void setTrueVoice(boolean trueVoice) {
        this.trueVoice = trueVoice;
    }
}
