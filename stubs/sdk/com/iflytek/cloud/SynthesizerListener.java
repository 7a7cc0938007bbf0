// Stand-in for the iFlytek speech SDK (not served): the progress callback of
// SpeechSynthesizer.startSpeaking. Written from its callers in TtsService only.
package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Reports one utterance: begin, pause, resume, progress (percent of the text, 0-100) and the end.
 * onCompleted gets null on success and a SpeechError on failure. The stand-in calls every method
 * on the main thread.
 */
public interface SynthesizerListener {

    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    /**
     * The stub's SpeechSynthesizer never calls onBufferProgress or onEvent, whereas the SDK
     * reports buffering here.
     */
    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
