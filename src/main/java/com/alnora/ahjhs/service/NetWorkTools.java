/*
 * Builds server URLs by appending fixed paths and query strings to one shared base.
 */
package com.alnora.ahjhs.service;

import com.alnora.ahjhs.total.network.ConnectServerObject;

/**
 * Server addresses. Everything hangs off ConnectServerObject.BASE_URL (ends with "/").
 */
public class NetWorkTools {

    /** Audio of the object itself. */
    public static final int Audio_Data_Type_Main = 1;
    /** Audio of an extended (complex) item of the object. */
    public static final int Audio_Data_Type_Complex = 2;

    /** Base of the usage-report calls; callers append e.g. "TourUpdate?...". */
    public static String getDigestUrl() {
        // Returns the same base as getShareUrl; only the paths that callers append differ.
        return ConnectServerObject.BASE_URL;
    }

    /** Base of the statistics calls; callers append e.g. "datewh?...". */
    public static String getShareUrl() {
        return ConnectServerObject.BASE_URL;
    }

    /** Image download address, ready for "type=..&md5=.." to be appended (ends with "?"). */
    public static String getImageUrl() {
        return ConnectServerObject.BASE_URL + "image?";
    }

    /**
     * Download address of one audio file (md5) of object id/type; dataType is
     * Audio_Data_Type_Main or Audio_Data_Type_Complex.
     */
    public static String getAudioUrl(String md5, int id, int type, int dataType) {
        // Example: md5 "abc", id 5, type 2 and dataType 1 give the base followed by
        // "audio?md5=abc&id=5&type=2&datatype=1"; the values are appended as given, without
        // encoding.
        return ConnectServerObject.BASE_URL + "audio?md5=" + md5 + "&id=" + id + "&type=" + type + "&datatype=" + dataType;
    }
}
