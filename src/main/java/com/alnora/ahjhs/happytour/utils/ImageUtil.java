/*
 * Bitmap helpers: decode an image file, make a center-cropped square thumbnail with limited
 * memory, and mask the corners round. A map of asset bitmaps, guarded by its own lock, is emptied
 * by clearAssetsBitmap. A missing file gives null instead of an exception.
 */
package com.alnora.ahjhs.happytour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

    /** Bitmaps decoded from assets, kept until clearAssetsBitmap. */
    private static final Map<String, Bitmap> assetsBitmaps = new HashMap<String, Bitmap>();

    /** Recycles and forgets the cached asset bitmaps (called when the app quits). */
    public static void clearAssetsBitmap() {
        // Holding the map's lock keeps other writers from changing it during the loop. Recycling
        // frees pixel memory at once, but any other reference to these bitmaps becomes unusable.
        synchronized (assetsBitmaps) {
            for (Bitmap bmp : assetsBitmaps.values()) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            assetsBitmaps.clear();
        }
    }

    /** Decodes an image file, or null when it is missing or not an image. */
    public static Bitmap getBitmapFromFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A square thumbnail, side px, of the middle of an image file (decoded no larger than needed); null when unreadable. */
    public static Bitmap getThumbnail(String path, int side) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels, so the sample size can
        // be chosen before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while the halved shorter side still reaches side. Example: 4000 x
        // 3000 with side 200 stops at sample 8, which decodes about 500 x 375 and still covers a
        // 200-pixel square.
        while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= side) {
            sample *= 2;
        }
        // A fresh Options object drops inJustDecodeBounds, so this decode returns pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        // extractThumbnail crops the center and scales it to side x side. OPTIONS_RECYCLE_INPUT
        // frees the intermediate decoded bitmap.
        return bmp == null ? null : ThumbnailUtils.extractThumbnail(bmp, side, side, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Copy of bmp with rounded corners; radiusDp is the corner radius in dp. Null for null.
     */
    public static Bitmap toRoundBitmap(Bitmap bmp, Context context, float radiusDp) {
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        // Without a context the radius is taken as pixels (density 1).
        float density = 1.0f;
        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
        }
        float radius = radiusDp * density;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        canvas.drawARGB(0, 0, 0, 0);
        // The rounded rectangle is drawn first as an opaque mask. SRC_IN then keeps bitmap pixels
        // only inside that mask, so the corners stay transparent. The input bitmap is left
        // untouched and still belongs to the caller.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return output;
    }
}
