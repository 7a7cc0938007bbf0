/*
 * Re-encodes image files as JPEGs of limited size, scales bitmaps, and draws the launcher icon
 * into a bitmap. createImageFile works in two stages: a power-of-two subsample while decoding,
 * then an exact scale. That way a large photo is never loaded at full size.
 */
package com.alnora.ahjhs.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image file and bitmap helpers.
 */
public class NewImageUtil {

    private static final int JPEG_QUALITY = 85;

    /**
     * Writes a JPEG copy of the image src to dst whose longer side is at most maxSidePx.
     * False when src cannot be decoded or dst cannot be written.
     */
    public static boolean createImageFile(String src, String dst, int maxSidePx) {
        if (src == null || dst == null || !new File(src).isFile()) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, bounds);
        // When the file is not an image, the bounds pass leaves both sizes at -1, which ends here
        // as false.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        int sample = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        // Subsamples only while the result stays at or above maxSidePx, leaving the exact cut to
        // the scale step. Example: a 4000 x 3000 photo with limit 1200 stops at sample 2 (2000 x
        // 1500). With limit 1000 it stops at 4 (1000 x 750), which needs no further scaling.
        while (maxSidePx > 0 && longer / (sample * 2) >= maxSidePx) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeFile(src, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        }
        if (bmp == null) {
            return false;
        }
        Bitmap out = bmp;
        int side = Math.max(bmp.getWidth(), bmp.getHeight());
        // A limit of 0 or less means no scaling, so the image is only re-encoded. Example: 2000 x
        // 1500 with limit 1200 is scaled by 0.6 to 1200 x 900.
        if (maxSidePx > 0 && side > maxSidePx) {
            float scale = (float) maxSidePx / side;
            out = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                    Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        }
        FileOutputStream fos = null;
        boolean ok = false;
        try {
            File target = new File(dst);
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                // A failed mkdirs is not checked here; it shows up as an exception from
                // FileOutputStream, which makes the result false.
                parent.mkdirs();
            }
            fos = new FileOutputStream(target);
            // compress reports its own failure, which is kept in ok.
            ok = out.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Both bitmaps are recycled whatever happens. The comparison avoids recycling the same
            // bitmap twice when no scaling took place.
            if (out != bmp) {
                out.recycle();
            }
            bmp.recycle();
        }
        return ok;
    }

    /** bmp scaled to width x height; null for null. */
    public static Bitmap zoomBitmap(Bitmap bmp, int width, int height) {
        if (bmp == null || bmp.isRecycled() || width <= 0 || height <= 0) {
            // Invalid sizes or a recycled bitmap return the input unchanged rather than null.
            return bmp;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
        // The source bitmap is not recycled here and still belongs to the caller.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Default guide avatar when none is stored: the app's launcher icon as a bitmap (null when
     * it cannot be drawn).
     */
    public static Bitmap makeAuthorPic(Context context) {
        if (context == null) {
            return null;
        }
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            // Drawables without an intrinsic size report -1, so 96 px is used instead.
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 96;
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            icon.setBounds(0, 0, w, h);
            icon.draw(canvas);
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
