/*
 * Callback pair that ends one image load: onSuccess delivers the bitmap with its target view, and
 * onFailed carries no detail.
 */
package com.alnora.ahjhs.total.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Result of an image load. Either method may be called off the UI thread; callers post to it.
 * name is the key the image was requested with (md5 or URL).
 */
public interface OnImageDownloadedReturn {
    void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory);

    void onFailed();
}
