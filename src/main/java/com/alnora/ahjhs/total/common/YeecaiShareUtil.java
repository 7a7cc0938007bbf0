/*
 * Builds the parts of a share message for a tour object and hands them to the system share sheet.
 * The text comes from the stored tour data and the link from the server address. getShareOrigin
 * and getShareURL supply the text and url for shareAll, which joins them into one plain-text body.
 */
package com.alnora.ahjhs.total.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.total.network.ConnectServerObject;

/**
 * Sharing of a tour object through the system share sheet.
 */
public class YeecaiShareUtil {

    /**
     * The app's label as the launcher shows it.
     */
    public static String getShareAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        CharSequence label = applicationInfo.loadLabel(context.getPackageManager());
        // A missing label gives an empty name rather than null.
        return label == null ? "" : label.toString();
    }

    /**
     * The text that goes with a shared object (id, type): its name and the start of its
     * description, or the app's name when the object is not known.
     */
    public static String getShareOrigin(Context context, int id, int type) {
        ITourData td = TourDataTool.getCompleteTourDataForId(id, type);
        if (td == null) {
            return getShareAppName(context);
        }
        String desc = td.getDesc();
        // Descriptions over 60 characters are cut: a 75-character one keeps its first 60
        // characters plus "...", and one of exactly 60 stays whole.
        return td.getTourName() + ": " + (desc.length() > 60 ? desc.substring(0, 60) + "..." : desc);
    }

    /**
     * The web page of the server that shows a shared object (id, type).
     */
    public static String getShareURL(Context context, int id, int type) {
        // For id 12 and type 3 this is BASE_URL followed by "tour/share?id=12&type=3".
        return ConnectServerObject.BASE_URL + "tour/share?id=" + id + "&type=" + type;
    }

    /**
     * Opens the system share sheet with title as subject and text followed by url as body.
     * image is not attached (callers pass "").
     */
    public static void shareAll(Activity activity, String title, String text, String url, String image) {
        StringBuilder body = new StringBuilder();
        if (text != null && !text.isEmpty()) {
            body.append(text);
        }
        if (url != null && !url.isEmpty()) {
            // The space goes in only when both parts are present: text "A" and url "u" give "A u",
            // and url alone gives "u".
            if (body.length() > 0) {
                body.append(' ');
            }
            body.append(url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // createChooser makes the system show the app picker every time, with title as its
        // heading.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
