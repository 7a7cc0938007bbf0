package com.alnora.ahjhs.total.network;

/**
 * Blocking client of the app's server; call its request methods from a worker thread
 * (doInBackground).
 *
 * BASE_URL is the server root and always ends with "/". It is read once from the system property
 * "ahjhs.server" and defaults to a server on this machine.
 */
public class ConnectServerObject {
    public static final String BASE_URL = readBaseUrl();

    private static String readBaseUrl() {
        String url = System.getProperty("ahjhs.server", "http://127.0.0.1:8080/");
        if (url == null || url.trim().isEmpty()) {
            url = "http://127.0.0.1:8080/";
        }
        url = url.trim();
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    public ConnectServerObject() {
    }

    /**
     * Adds object (id, type_id) to the favourites of the user (u_type, name = phone, pw). Reply
     * body: the new favourite as a JSON object with complex_id and object_type_id.
     */
    public IOStatusObject addCollect(int id, int type_id, int u_type, String name, String pw) {
        // GAP send the add-favourite request to the server and return its status (111) and body
        return new IOStatusObject(IOStatusObject.STATUS_FAILED, null);
    }

    /**
     * Removes object (id, type_id) from the user's favourites. Reply body {"status":180} when
     * removed.
     */
    public IOStatusObject removeCollect(int id, int type_id, int u_type, String name, String pw) {
        // GAP send the remove-favourite request to the server and return its status (111) and body
        return new IOStatusObject(IOStatusObject.STATUS_FAILED, null);
    }
}
