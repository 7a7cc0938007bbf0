/*
 * Holds what one image download needs: md5, size type, local file path and server address, all in
 * public fields that start empty.
 */
package com.alnora.ahjhs.runnable;

/**
 * What to download for one image: its md5, size type, local file and server address.
 */
public class DownImageObject {

    public String md5 = "";
    public int type = 0;
    public String savePath = "";
    public String downUrl = "";

    public DownImageObject() {
    }
}
