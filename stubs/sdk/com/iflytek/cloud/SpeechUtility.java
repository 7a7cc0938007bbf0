// Stand-in for the iFlytek speech SDK (not served): the SDK's entry object. Written from its
// callers (TtsService, MyApp, NewGuidMapActivity_SdkMapNew) only. The "speech service" it reports
// on is the platform's text-to-speech engine (android.speech.tts), which SpeechSynthesizer uses.
package com.iflytek.cloud;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Created once with createUtility(context, "appid=...,..."); getUtility() returns null until then.
 * checkServiceInstalled() tells whether a speech engine is on the device, getParameter("tts")
 * lists the offline voice as {"ret":0,"result":{"tts":[{"accent":...,"selected":"1"}]}}.
 */
public class SpeechUtility {

    private static final String TAG = "SpeechUtility";

    private static SpeechUtility sUtility = null;

    private final Context mContext;
    private final String mParams;

    private SpeechUtility(Context context, String params) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        mParams = params == null ? "" : params;
    }

    /**
     * Creates the utility for the app (params such as "appid=...,force_login=true" are kept but
     * mean nothing to the platform engine). A second call replaces the first.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (context == null) {
            return sUtility;
        }
        sUtility = new SpeechUtility(context, params);
        return sUtility;
    }

    /** The utility made by createUtility, or null when none was made. */
    public static synchronized SpeechUtility getUtility() {
        return sUtility;
    }

    /** True when the device has a text-to-speech engine that SpeechSynthesizer can use. */
    public boolean checkServiceInstalled() {
        try {
            PackageManager pm = mContext.getPackageManager();
            // Any installed text-to-speech service counts here, whereas the SDK looks for its own
            // speech service app.
            List<ResolveInfo> list = pm.queryIntentServices(
                    new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0);
            return list != null && !list.isEmpty();
        } catch (Exception e) {
            Log.e(TAG, "checkServiceInstalled " + e);
            return false;
        }
    }

    /**
     * "tts": the offline voice of the engine as JSON. The local engine speaks in the device
     * language, so its accent is "mandarin" for Chinese and the language's English name
     * otherwise. Without an engine the answer has a non-zero "ret". Other keys give "".
     */
    public String getParameter(String key) {
        if (!"tts".equals(key)) {
            return "";
        }
        if (!checkServiceInstalled()) {
            return "{\"ret\":1}";
        }
        Locale locale = Locale.getDefault();
        String accent;
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            accent = "mandarin";
        } else {
            accent = locale.getDisplayLanguage(Locale.ENGLISH).toLowerCase(Locale.ENGLISH);
        }
        return "{\"ret\":0,\"result\":{\"tts\":[{\"accent\":\"" + accent + "\",\"selected\":\"1\"}]}}";
    }

    /**
     * Opens the settings screen of the speech engine (the platform's text-to-speech settings).
     * Returns false when no such screen exists.
     */
    public boolean openEngineSettings(String type) {
        // This is Android's text-to-speech settings screen, not the SDK service's own settings;
        // type is only used in the log.
        Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
                Log.e(TAG, "openEngineSettings: no settings screen for " + type);
                return false;
            }
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openEngineSettings " + e);
            return false;
        }
    }
}
