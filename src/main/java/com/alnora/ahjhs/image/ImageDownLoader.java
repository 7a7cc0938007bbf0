/*
 * Holds a process-wide singleton LruCache of bitmaps, sized in kilobytes, plus two grey
 * placeholder bitmaps built on first use. showCacheBitmap is the main path: it checks the cache,
 * decodes the file on a miss and stores the result under its path. A cached bitmap that was
 * recycled elsewhere is found and evicted on lookup.
 */
package com.alnora.ahjhs.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.LruCache;

import java.io.File;

/**
 * Memory cache of decoded images, keyed by file path (or another key), plus the placeholder
 * pictures shown while an image is missing.
 */
public class ImageDownLoader {

    private static ImageDownLoader instance = null;
    private static Bitmap defaultBitmap = null;
    private static Bitmap default640x400 = null;

    private static final int PLACEHOLDER_COLOR = Color.rgb(0xdd, 0xdd, 0xdd);

    private final LruCache<String, Bitmap> memoryCache;

    private ImageDownLoader() {
        // The budget is an eighth of the maximum heap in KB, with a floor of 1024 KB. A 256 MB
        // heap gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheKb = Math.max(1024, maxKb / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts at least 1 KB per bitmap, so even tiny images use up budget and the entry
                // count stays bounded.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * synchronized ensures only one instance is created when several threads ask at the same time.
     */
    public static synchronized ImageDownLoader getInstance() {
        if (instance == null) {
            instance = new ImageDownLoader();
        }
        return instance;
    }

    /** Cached bitmap for key, or null. */
    public Bitmap getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bmp = memoryCache.get(key);
        // A bitmap recycled after it was cached can no longer be drawn, so it is evicted and
        // reported as a miss.
        if (bmp != null && bmp.isRecycled()) {
            memoryCache.remove(key);
            return null;
        }
        return bmp;
    }

    /** Caches bitmap under key; null keys or bitmaps are ignored. */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        memoryCache.put(key, bitmap);
    }

    /**
     * Bitmap of the image file at path: from the memory cache, otherwise decoded from disk and
     * cached. Null when the file is missing or not an image.
     */
    public Bitmap showCacheBitmap(String path) {
        Bitmap bmp = getBitmapFromMemCache(path);
        if (bmp != null) {
            return bmp;
        }
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            bmp = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bmp = null;
        }
        // addBitmapToMemoryCache ignores a null result, so a missing or broken file is tried again
        // on every call.
        addBitmapToMemoryCache(path, bmp);
        return bmp;
    }

    private static Bitmap makePlaceholder(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(PLACEHOLDER_COLOR);
        return bmp;
    }

    /** Square grey placeholder. */
    public static synchronized Bitmap getDefaultBitmap() {
        // The placeholder is shared by all callers and rebuilt if it was recycled.
        if (defaultBitmap == null || defaultBitmap.isRecycled()) {
            defaultBitmap = makePlaceholder(200, 200);
        }
        return defaultBitmap;
    }

    /** 640 x 400 grey placeholder for banner-shaped images. */
    public static synchronized Bitmap getDefault_bmp640_400() {
        if (default640x400 == null || default640x400.isRecycled()) {
            default640x400 = makePlaceholder(640, 400);
        }
        return default640x400;
    }
}
