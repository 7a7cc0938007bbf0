// Stand-in for the iFlytek speech SDK (not served): the speech synthesizer. Written from its
// callers in TtsService only. It hands the text to the platform's android.speech.tts.TextToSpeech
// and reports begin, progress, pause, resume and completion through SynthesizerListener.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * One synthesizer per createSynthesizer call. Parameters used by the callers: "params" (null
 * clears all), "engine_type" ("cloud" / "local", both go to the platform engine), "voice_name"
 * ("xiaoyu" is the callers' voice for Chinese text, "henry" for other text, "" = device
 * language), "speed", "pitch", "volume" (0-100, 50 = normal) and "stream_type" (an AudioManager
 * stream). startSpeaking returns 0 when the text was accepted. isSpeaking() stays true while an
 * utterance is paused. All listener calls arrive on the main thread.
 */
public class SpeechSynthesizer {

    private static final String TAG = "SpeechSynthesizer";

    /** The platform engine could not be started. */
    public static final int ERROR_ENGINE_INIT = 20001;
    /** The platform engine refused or failed the text. */
    public static final int ERROR_ENGINE_SPEAK = 20002;
    /** startSpeaking was given no text. */
    public static final int ERROR_EMPTY_TEXT = 20003;

    private static final int INIT_PENDING = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private final InitListener mInitListener;
    private TextToSpeech mTts;
    private int mInitStatus = INIT_PENDING;

    // The utterance being spoken. State is changed on the main thread only.
    private String mText = "";
    private SynthesizerListener mListener = null;
    private boolean bSpeaking = false;
    private boolean bPaused = false;
    private boolean bBegun = false;
    private boolean bWaitingForEngine = false;
    private int mOffset = 0;        // where in mText the current engine utterance starts
    private int mProgressChar = 0;  // start of the last word the engine reported
    private int mUtteranceSeq = 0;
    private String mUtteranceId = "";

    private SpeechSynthesizer(Context context, InitListener listener) {
        mInitListener = listener;
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        mTts = new TextToSpeech(app, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEngineInit(status);
                    }
                });
            }
        });
        mTts.setOnUtteranceProgressListener(new EngineListener());
    }

    /** Creates a synthesizer; the listener hears whether the engine is ready (0) or not. */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (context == null) {
            return null;
        }
        return new SpeechSynthesizer(context, listener);
    }

    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if ("params".equals(key)) {
            mParams.clear();
        } else if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    /**
     * Starts speaking the text, replacing anything spoken before. Returns 0 when accepted; the
     * end is then reported through listener.onCompleted.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        if (text == null || text.trim().length() == 0) {
            return ERROR_EMPTY_TEXT;
        }
        if (mInitStatus > 0 || mTts == null) {
            return ERROR_ENGINE_INIT;
        }
        cancelCurrent();
        mText = text;
        mListener = listener;
        mOffset = 0;
        mProgressChar = 0;
        bSpeaking = true;
        bPaused = false;
        bBegun = false;
        if (mInitStatus == INIT_PENDING) {
            // The engine reports readiness asynchronously; speaking starts in onEngineInit.
            bWaitingForEngine = true;
            return 0;
        }
        if (!speakFrom(0)) {
            bSpeaking = false;
            return ERROR_ENGINE_SPEAK;
        }
        return 0;
    }

    /** Stops the utterance; no completion is reported for it. */
    public void stopSpeaking() {
        cancelCurrent();
        bSpeaking = false;
        bPaused = false;
    }

    /** Pauses at the current word; resumeSpeaking goes on from there. */
    public void pauseSpeaking() {
        if (!bSpeaking || bPaused) {
            return;
        }
        bPaused = true;
        bWaitingForEngine = false;
        mUtteranceSeq++;
        mUtteranceId = "";
        if (mTts != null) {
            mTts.stop();
        }
        final SynthesizerListener l = mListener;
        if (l != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSpeakPaused();
                }
            });
        }
    }

    public void resumeSpeaking() {
        if (!bSpeaking || !bPaused) {
            return;
        }
        bPaused = false;
        final SynthesizerListener l = mListener;
        if (l != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSpeakResumed();
                }
            });
        }
        if (mProgressChar >= mText.length()) {
            finish(null);
            return;
        }
        if (mInitStatus == INIT_PENDING) {
            bWaitingForEngine = true;
            return;
        }
        // Resuming synthesizes again from the start of the last word the engine reported, rather
        // than continuing the paused audio. An engine that never calls onRangeStart leaves
        // mProgressChar at 0, so the whole text is spoken again.
        if (!speakFrom(mProgressChar)) {
            finish(new SpeechError(ERROR_ENGINE_SPEAK, "text-to-speech refused the text"));
        }
    }

    /** True from startSpeaking until the end, a stop or an error, also while paused. */
    public boolean isSpeaking() {
        return bSpeaking;
    }

    public boolean destroy() {
        stopSpeaking();
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }
        return true;
    }

    private void onEngineInit(int status) {
        mInitStatus = status == TextToSpeech.SUCCESS ? 0 : ERROR_ENGINE_INIT;
        Log.v(TAG, "engine init status=" + status);
        if (mInitListener != null) {
            mInitListener.onInit(mInitStatus);
        }
        if (!bWaitingForEngine) {
            return;
        }
        bWaitingForEngine = false;
        if (mInitStatus != 0) {
            finish(new SpeechError(ERROR_ENGINE_INIT, "text-to-speech engine not available"));
        } else if (bSpeaking && !bPaused && !speakFrom(mProgressChar)) {
            finish(new SpeechError(ERROR_ENGINE_SPEAK, "text-to-speech refused the text"));
        }
    }

    private void cancelCurrent() {
        bWaitingForEngine = false;
        mUtteranceSeq++;
        mUtteranceId = "";
        if (mTts != null && bSpeaking && !bPaused) {
            mTts.stop();
        }
    }

    private boolean speakFrom(int start) {
        if (mTts == null) {
            return false;
        }
        applyParams();
        mOffset = start;
        mUtteranceSeq++;
        mUtteranceId = "xf_" + mUtteranceSeq;
        Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM,
                intParam("stream_type", AudioManager.STREAM_MUSIC));
        // Volume is value/50 capped at 1, so 25 plays at 0.5 but 50 to 100 all play at the
        // stream's full level, unlike the SDK's 0-100 range.
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME,
                Math.min(1f, intParam("volume", 50) / 50f));
        int result = mTts.speak(mText.substring(start), TextToSpeech.QUEUE_FLUSH, params, mUtteranceId);
        return result == TextToSpeech.SUCCESS;
    }

    private void applyParams() {
        String voice = mParams.get("voice_name");
        Locale locale;
        // Only the language follows from the voice name here: "xiaoyu" and "henry" pick the
        // platform engine's Chinese and US English locales, not SDK speakers, and any other name
        // speaks in the device language.
        if ("xiaoyu".equals(voice)) {
            locale = Locale.CHINA;
        } else if ("henry".equals(voice)) {
            locale = Locale.US;
        } else {
            locale = Locale.getDefault();
        }
        int langResult = mTts.setLanguage(locale);
        // A missing language is only logged; the text is still spoken in the engine's fallback
        // language instead of failing.
        if (langResult < TextToSpeech.LANG_AVAILABLE) {
            Log.v(TAG, "language " + locale + " not available (" + langResult + "), engine default used");
        }
        // The SDK's 0-100 scale becomes a platform factor of value/50, so 50 gives 1.0, 100 gives
        // 2.0 and 0 is raised to 0.1.
        mTts.setSpeechRate(Math.max(0.1f, intParam("speed", 50) / 50f));
        mTts.setPitch(Math.max(0.1f, intParam("pitch", 50) / 50f));
    }

    private int intParam(String key, int def) {
        String value = mParams.get(key);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void finish(SpeechError error) {
        bSpeaking = false;
        bPaused = false;
        bWaitingForEngine = false;
        mUtteranceSeq++;
        mUtteranceId = "";
        SynthesizerListener l = mListener;
        if (l != null) {
            if (error == null) {
                l.onSpeakProgress(100, mText.length(), mText.length());
            }
            l.onCompleted(error);
        }
    }

    private boolean isCurrent(String utteranceId) {
        return utteranceId != null && utteranceId.equals(mUtteranceId) && bSpeaking && !bPaused;
    }

    /** Receives the engine's callbacks on its own thread and hands them to the main thread. */
    private class EngineListener extends UtteranceProgressListener {

        @Override
        public void onStart(final String utteranceId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(utteranceId) || bBegun) {
                        return;
                    }
                    bBegun = true;
                    if (mListener != null) {
                        mListener.onSpeakBegin();
                    }
                }
            });
        }

        @Override
        public void onRangeStart(final String utteranceId, final int start, final int end, int frame) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(utteranceId)) {
                        return;
                    }
                    int length = Math.max(1, mText.length());
                    mProgressChar = mOffset + start;
                    int endChar = Math.min(length, mOffset + end);
                    if (mListener != null) {
                        mListener.onSpeakProgress(endChar * 100 / length, mOffset + start, endChar);
                    }
                }
            });
        }

        @Override
        public void onDone(final String utteranceId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(utteranceId)) {
                        finish(null);
                    }
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            onError(utteranceId, TextToSpeech.ERROR);
        }

        @Override
        public void onError(final String utteranceId, final int errorCode) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(utteranceId)) {
                        // Every platform failure becomes ERROR_ENGINE_SPEAK; the platform's own
                        // code survives only in the description text.
                        finish(new SpeechError(ERROR_ENGINE_SPEAK, "text-to-speech error " + errorCode));
                    }
                }
            });
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            // Stops come from stopSpeaking/pauseSpeaking, which already handled the state.
        }
    }
}
