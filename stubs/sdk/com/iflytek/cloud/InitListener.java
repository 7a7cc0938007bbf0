// Stand-in for the iFlytek speech SDK (not served): the callback that tells whether a synthesizer
// could be set up. Written from its callers in TtsService only.
package com.iflytek.cloud;

/**
 * Told once, after SpeechSynthesizer.createSynthesizer, whether the speech engine is ready:
 * code 0 means ready, anything else is an error code.
 */
public interface InitListener {

    void onInit(int code);
}
