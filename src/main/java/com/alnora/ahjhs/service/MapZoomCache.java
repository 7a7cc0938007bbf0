/*
 * Lazy singleton mapping tour ids to map zoom levels, with a properties file in the main folder as
 * its on-disk copy. The constructor loads that file into both the saved properties and the map in
 * memory. addZoom updates both and rewrites the whole file, while addZoomNoSave changes only
 * memory.
 */
package com.alnora.ahjhs.service;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The map zoom to show each object at, by tour id: preloaded from the assets' "mzc" file
 * and added to as the map settles on an object; the added ones are kept on disk.
 */
public class MapZoomCache {

    private static MapZoomCache instance;

    private final Map<Integer, Double> zooms = new HashMap<Integer, Double>();
    /**
     * Holds only what came from disk or through addZoom, so entries added without saving never
     * reach the file.
     */
    private final Properties saved = new Properties();
    private final File file = new File(DefinitionAdv.getMainfolder(), "mapzoom.properties");

    private MapZoomCache() {
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                saved.load(in);
            } finally {
                in.close();
            }
            for (String key : saved.stringPropertyNames()) {
                // A key or value that does not parse ends loading here, keeping the entries read
                // before it.
                zooms.put(Integer.valueOf(key), Double.valueOf(saved.getProperty(key)));
            }
        } catch (IOException | NumberFormatException e) {
            // nothing saved yet
        }
    }

    /**
     * Synchronized so two threads cannot build two instances.
     */
    public static synchronized MapZoomCache getInstance() {
        if (instance == null) {
            instance = new MapZoomCache();
        }
        return instance;
    }

    /** The zoom of the tour, or null when none is known. */
    public synchronized Double getZoom(int tourId) {
        return zooms.get(tourId);
    }

    public synchronized void addZoomNoSave(int tourId, double zoom) {
        zooms.put(tourId, zoom);
    }

    public synchronized void addZoom(int tourId, double zoom) {
        zooms.put(tourId, zoom);
        saved.setProperty(String.valueOf(tourId), String.valueOf(zoom));
        try {
            // The folder may not exist before the first save.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                saved.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // After a failed write the new value is still in memory for this run.
            e.printStackTrace();
        }
    }
}
