package com.alnora.ahjhs.total.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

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
        return label == null ? "" : label.toString();
    }

    /**
     * The text that goes with a shared object (id, type).
     */
    public static String getShareOrigin(Context context, int id, int type) {
        // GAP compose the share text for object (id, type) (name and short description)
        return getShareAppName(context);
    }

    /**
     * The web page that shows a shared object (id, type).
     */
    public static String getShareURL(Context context, int id, int type) {
        // GAP build the share page address of object (id, type) on the share server
        return "";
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
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
