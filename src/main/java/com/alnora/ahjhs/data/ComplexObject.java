/*
 * Serializable record of one spot extension, with public fields matching its data keys. Two
 * helpers turn its source md5 into a local file path and a server address.
 */
package com.alnora.ahjhs.data;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.NetWorkTools;

import java.io.Serializable;

/**
 * An extension ("complex" node) of a spot: an extra audio clip, a picture set or a web page.
 * media_type_id 3 is audio; 2 and 5 are never listed; any other type opens url as a web page.
 * Passed in Intents as part of Serializable lists.
 */
public class ComplexObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    /** Tour type code of the object the extension belongs to. */
    public int type;
    public int media_type_id;
    public String url = "";
    public String title = "";
    /** Md5 (file name) of the audio. */
    public String source = "";
    /** Md5 of the thumbnail. */
    public String thumb = "";
    /** 1 = read out as part of the spot narration. */
    public int recommended;

    public ComplexObject() {
    }

    /** Local file of the audio, named by its md5 in the audio folder. */
    public String getComplexAudioPath() {
        // A null source yields the bare audio folder path rather than a file.
        return DefinitionAdv.getAudioPath() + (source == null ? "" : source);
    }

    /** Server address of the audio. */
    public String getComplexAudioUrl() {
        // The extension's id and owner type go with the source; a null source is sent as empty
        // text.
        return NetWorkTools.getAudioUrl(source == null ? "" : source, id, type, NetWorkTools.Audio_Data_Type_Complex);
    }
}
