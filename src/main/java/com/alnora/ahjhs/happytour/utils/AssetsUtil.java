package com.alnora.ahjhs.happytour.utils;

import android.content.res.AssetManager;

import com.alnora.ahjhs.MyApp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the app's assets.
 */
public class AssetsUtil {

    /**
     * Whether the assets folder (folder "" = assets root) holds a file named fileName.
     */
    public static boolean isAssetFileExist(String folder, String fileName) {
        MyApp app = MyApp.getInstance();
        if (app == null || fileName == null) {
            return false;
        }
        try {
            String[] names = app.getAssets().list(folder == null ? "" : folder);
            if (names == null) {
                return false;
            }
            for (String name : names) {
                if (fileName.equals(name)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lines of a UTF-8 text asset; an empty list when it is missing.
     */
    public static List<String> readTxtArray(String assetPath) {
        List<String> lines = new ArrayList<String>();
        MyApp app = MyApp.getInstance();
        if (app == null) {
            return lines;
        }
        BufferedReader reader = null;
        try {
            AssetManager am = app.getAssets();
            InputStream in = am.open(assetPath);
            reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        } catch (Exception e) {
            // a missing asset simply gives no lines
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }

    /**
     * Called at start-up before the assets are copied to external storage.
     */
    public static void checkAssetFileCopy() {
        // GAP compare the copies of assets on external storage with the bundled assets and delete
        // the copies that differ, so they are copied again.
    }
}
