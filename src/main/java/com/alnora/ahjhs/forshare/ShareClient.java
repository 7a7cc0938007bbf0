/*
 * Wraps ConnectServerObject.request for the two report calls: the GET passes a null content type
 * and null body, and the POST passes a JSON content type and a body. Both reduce the returned
 * IOStatusObject to its raw text only on STATUS_SUCCESS, so callers get "" for any other status.
 */
package com.alnora.ahjhs.forshare;

import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;

/**
 * Blocking HTTP calls for reports to the server; run them off the main thread.
 */
public class ShareClient {

    /**
     * GET url; the reply body as UTF-8 text, or "" on any failure.
     */
    public static String getbackdata(String url) {
        return body(ConnectServerObject.request(url, null, null));
    }

    /**
     * POSTs json (UTF-8, application/json) to url; the reply body, or "" on any failure.
     */
    public static String SetIndex(String url, String json) {
        // A null json becomes "", so the POST form of the call always receives a non-null body
        // string.
        return body(ConnectServerObject.request(url, "application/json; charset=utf-8", json == null ? "" : json));
    }

    private static String body(IOStatusObject io) {
        return io.getStatus() == IOStatusObject.STATUS_SUCCESS ? io.getRaw() : "";
    }
}
