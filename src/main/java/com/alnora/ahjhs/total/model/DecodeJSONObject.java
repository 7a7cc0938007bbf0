/*
 * Converts org.json values from the server into model objects, with one stateless static method
 * per reply kind. Required keys are read with getInt or getString and throw when missing; optional
 * keys use opt calls with a fallback. Package decoding recurses through "sub", so one call builds
 * the whole package tree.
 */
package com.alnora.ahjhs.total.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns server replies into model objects. JSON keys are the field names of the models
 * (complex_id, object_type_id, comment_id, ...). A reply that is not of the expected shape throws
 * JSONException, which callers catch.
 */
public class DecodeJSONObject {

    /**
     * A favourite as returned when it is added: needs complex_id and object_type_id.
     */
    public static CollectReturnObject getCollectReturnObject(JSONObject jsonObject) throws JSONException {
        // A null object gives null rather than an exception, so callers that may pass null must
        // check the result.
        if (jsonObject == null) {
            return null;
        }
        CollectReturnObject collectReturnObject = new CollectReturnObject();
        // Both keys are required; if either is missing or not numeric, JSONException is thrown and
        // nothing is returned.
        collectReturnObject.setComplex_id(jsonObject.getInt("complex_id"));
        collectReturnObject.setObject_type_id(jsonObject.getInt("object_type_id"));
        return collectReturnObject;
    }

    /**
     * Every element of the array is one comment. The returned list is a new mutable list.
     */
    public static List<CommentObject> decodeCommentObject(JSONArray jsonArray) throws JSONException {
        // The list is created before the null check, so a null array still yields an empty list,
        // not null.
        List<CommentObject> list = new ArrayList<CommentObject>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            // Every element must be a JSON object; one malformed element aborts the whole list
            // with JSONException.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            CommentObject commentObject = new CommentObject();
            commentObject.setComment_id(jsonObject.getInt("comment_id"));
            commentObject.setUser_id(jsonObject.optInt("user_id", 0));
            commentObject.setUser_name(jsonObject.optString("user_name", ""));
            commentObject.setContent(jsonObject.optString("content", ""));
            commentObject.setComment_time(jsonObject.optString("comment_time", ""));
            commentObject.setScore(jsonObject.optInt("score", 0));
            list.add(commentObject);
        }
        return list;
    }

    /**
     * The package on offer for an object: the first element of the array, with its sub-packages
     * under "sub". An empty array means there is nothing to offer and gives null.
     */
    public static DownloadDataPackageObject getDownloadDataPackageObject(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        // Elements after the first are ignored.
        return decodeDownloadDataPackageObject(jsonArray.getJSONObject(0));
    }

    /**
     * Calls itself for each element of "sub", so the depth of the result follows the reply: a city
     * with two scenes of three spots each gives one object whose getSub() has 2 entries, each with
     * 3.
     */
    private static DownloadDataPackageObject decodeDownloadDataPackageObject(JSONObject jsonObject) throws JSONException {
        DownloadDataPackageObject object = new DownloadDataPackageObject();
        // Only id and type are required; name, sizes and counts fall back to "" and 0.
        object.id = jsonObject.getInt("id");
        object.type = jsonObject.getInt("type");
        object.name = jsonObject.optString("name", "");
        object.audiosize = jsonObject.optLong("audiosize", 0);
        object.datasize = jsonObject.optLong("datasize", 0);
        // The md5 fields stay null when the key is absent or holds JSON null, so null means there
        // is no such file.
        if (jsonObject.has("thumb_file_md5") && !jsonObject.isNull("thumb_file_md5")) {
            object.thumb_file_md5 = jsonObject.getString("thumb_file_md5");
        }
        if (jsonObject.has("audio_file_md5") && !jsonObject.isNull("audio_file_md5")) {
            object.audio_file_md5 = jsonObject.getString("audio_file_md5");
        }
        object.complex_num = jsonObject.optInt("complex_num", 0);
        object.audio_num = jsonObject.optInt("audio_num", 0);
        JSONArray subArray = jsonObject.optJSONArray("sub");
        if (subArray != null) {
            List<DownloadDataPackageObject> subList = object.getSub();
            for (int i = 0; i < subArray.length(); i++) {
                subList.add(decodeDownloadDataPackageObject(subArray.getJSONObject(i)));
            }
        }
        // downloadType, ActivityStyleType and score are not in the reply and stay 0 here.
        return object;
    }
}
