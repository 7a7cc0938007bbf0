/*
 * Mutable carrier that whoever ran the request fills in. status says how the request went; the
 * other fields hold what that kind of request produced, or null.
 */
package com.alnora.ahjhs.total.network;

import com.alnora.ahjhs.tts.VoiceDataReturn;

/**
 * Result of a server request or a download. Status 111 means the request succeeded; raw is the
 * reply body, savePath the file a download was saved to, and voiceDataReturn what an audio
 * preparation produced.
 */
public class IOStatusObject {
    public static final int STATUS_SUCCESS = 111;
    /** Any value other than STATUS_SUCCESS is a failure; this one is used for "no request made". */
    public static final int STATUS_FAILED = -1;

    /**
     * Defaults to failure, so an object made with the no-arg constructor reads as failed until
     * setStatus is called.
     */
    private int status = STATUS_FAILED;
    private String raw;
    private VoiceDataReturn voiceDataReturn;
    public String savePath;

    public IOStatusObject() {
    }

    /**
     * request() also stores HTTP codes here, so a status of 404 means the server answered with
     * that code.
     */
    public IOStatusObject(int status, String raw) {
        this.status = status;
        this.raw = raw;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRaw() {
        return raw;
    }

    public VoiceDataReturn getVoiceDataReturn() {
        return voiceDataReturn;
    }

    public void setVoiceDataReturn(VoiceDataReturn voiceDataReturn) {
        this.voiceDataReturn = voiceDataReturn;
    }
}
