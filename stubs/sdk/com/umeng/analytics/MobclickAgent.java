// Stand-in for the Umeng analytics SDK (its served build fails to load under Robolectric): a
// plain no-op with the calls the app makes. Analytics is a remote service, so nothing is
// recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /** A screen came to the front. */
    public static void onResume(Context context) {
    }

    /** A screen left the front. */
    public static void onPause(Context context) {
    }

    /** The app process is about to end. */
    public static void onKillProcess(Context context) {
    }
}
