/*
 * Answers questions about bundled assets through the application's AssetManager: whether a folder
 * lists a file, what lines a text asset holds, and whether a copied folder on storage still
 * matches the assets. checkAssetFileCopy compares the copy under
 * DefinitionAdv.getMainResourcefolder() with the asset folder "mainresourse" and removes the copy
 * when the two differ.
 */
package com.alnora.ahjhs.happytour.utils;

import android.content.res.AssetManager;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.happytour.download.FileUtil;

import java.io.BufferedReader;
import java.io.File;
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
            // Only the folder's direct entries are listed, so a name inside a subfolder is not
            // found here.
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
                // Each line is trimmed; blank lines stay as empty strings, so the list holds one
                // entry for every line read.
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
        File dir = new File(DefinitionAdv.getMainResourcefolder());
        // A missing folder is left alone, and a matching folder is kept; otherwise its contents
        // and then the emptied folder are deleted.
        if (dir.isDirectory() && !sameAsAssets("mainresourse", dir)) {
            FileUtil.delAllFile(dir.getPath());
            dir.delete();
        }
    }

    /**
     * True when every file of the asset folder (names without "." are folders) has a copy of the
     * same size in dir.
     */
    private static boolean sameAsAssets(String folder, File dir) {
        try {
            AssetManager am = MyApp.getInstance().getAssets();
            for (String name : am.list(folder)) {
                File copy = new File(dir, name);
                if (!name.contains(".")) {
                    if (!sameAsAssets(folder + "/" + name, copy)) {
                        return false;
                    }
                } else {
                    InputStream in = am.open(folder + "/" + name);
                    // The asset's size is taken from available() and compared with the copy's
                    // length; a missing copy has length 0, so it matches only an empty asset.
                    long size = in.available();
                    in.close();
                    if (copy.length() != size) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
