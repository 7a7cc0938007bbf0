/*
 * startCameraNative builds a timestamped file name, records it in a static field, then launches
 * the camera intent with that file as EXTRA_OUTPUT. The activity later reads the path back through
 * getCurrentImgPath. Because the path is shared static state, each new request replaces the
 * previous one.
 */
package com.alnora.ahjhs.happytour.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes photos with the system camera app. The picture is written to a new file in the public
 * camera folder; getCurrentImgPath() names it once the camera returns.
 */
public class CameraUtil {

    /**
     * The calling activity matches this request code in onActivityResult to recognise the camera's
     * reply.
     */
    public static final int CAMERA_REQUEST_NATIVE = 10022;

    private static String currentImgPath = "";

    /**
     * Opens the camera for result CAMERA_REQUEST_NATIVE, asking it to save into a new file.
     */
    public static void startCameraNative(Activity activity) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The name is IMG_ followed by year, month, day, an underscore, then hour, minute and
        // second; Locale.US keeps the digits ASCII.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date()) + ".jpg";
        File file = new File(folder, name);
        // The path is recorded before the camera is launched, so it is already in place when the
        // result returns to the activity.
        currentImgPath = file.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // A file: Uri in an intent is refused from API 24 on unless the VM policy allows it; the
        // policy is relaxed only while the intent is handed over.
        StrictMode.VmPolicy oldPolicy = StrictMode.getVmPolicy();
        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            activity.startActivityForResult(intent, CAMERA_REQUEST_NATIVE);
        } catch (Exception e) {
            Log.e("CameraUtil", "startCameraNative", e);
        } finally {
            // Restored in finally so the relaxed policy never outlives this call, whether the
            // launch succeeds or throws.
            StrictMode.setVmPolicy(oldPolicy);
        }
    }

    /** File the last started camera request writes to ("" before any request). */
    public static String getCurrentImgPath() {
        return currentImgPath;
    }
}
