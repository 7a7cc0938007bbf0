/*
 * Base class for the app's AppCompat screens: pixel helpers read from the current display metrics,
 * plus a static helper that writes a Serializable object to a file.
 */
package com.alnora.ahjhs.total;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Base of the app's AppCompat screens, with size helpers and object caching.
 */
public class MyActivity extends AppCompatActivity {

    /**
     * dp in pixels, rounded: dp2Px(8) on a density 2.0 screen gives 16.
     */
    public int dp2Px(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, for
        // example 3 dp at density 1.5 gives 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The screen width in pixels.
     */
    public int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Serializes object to path/name (the folder is created when missing), the same format that
     * MyApp.readObject(path, name) reads back. Null arguments and IO errors leave nothing written.
     */
    public static void saveObject(Object object, String path, String name) {
        if (object == null || path == null || name == null) {
            return;
        }
        File folder = new File(path);
        if (!folder.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, opening the file
            // throws an IOException, which is logged below.
            folder.mkdirs();
        }
        ObjectOutputStream objectOutputStream = null;
        try {
            // Opening the stream replaces any existing file of that name.
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(new File(folder, name)));
            objectOutputStream.writeObject(object);
            objectOutputStream.flush();
        } catch (IOException e) {
            Log.e("MyActivity", "saveObject " + path + "/" + name + " failed: " + e.getMessage());
        } finally {
            // Closing runs after both success and failure; the stream stays null if opening
            // failed, so close is skipped.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
