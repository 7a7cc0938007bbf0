// Stand-in for the iFlytek speech SDK (not served): the error value handed to
// SynthesizerListener.onCompleted. Written from its callers in TtsService only.
package com.iflytek.cloud;

/**
 * An error code and a readable description. onCompleted receives null when speaking ended
 * normally and an instance of this class when it failed.
 */
public class SpeechError extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage() == null ? "" : getMessage();
    }
}
