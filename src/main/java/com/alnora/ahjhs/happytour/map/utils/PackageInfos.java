/*
 * Keeps one cached PackageInfos in a static field. getShareAdObject loads it lazily by Java
 * deserialization, SetShareADObject replaces it in memory only, and SaveShareADObject writes it
 * back. Changes to the fields, or a new object, reach disk only after SaveShareADObject. All read
 * and write failures are logged and swallowed.
 */
package com.alnora.ahjhs.happytour.map.utils;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Installed-package record kept across starts: the version name of the last run and whether this
 * run is a first run or an update. Stored by Java serialization in DefinitionAdv.filesDirPath.
 */
public class PackageInfos implements Serializable {

    /**
     * Changing this value makes files written with the old value fail to deserialize;
     * getShareAdObject catches that error and returns null.
     */
    private static final long serialVersionUID = 1L;
    private static final String FILE_NAME = "packageinfos";

    private static PackageInfos shareObject = null;

    public boolean updateStatus = false;
    public String pkgVersion = "";

    public PackageInfos() {
    }

    private static File getStoreFile() {
        String folder = DefinitionAdv.filesDirPath;
        // Falls back to DefinitionAdv.SUMMERPALACE_PATH when filesDirPath is null or empty, so the
        // file location depends on which value is set at call time.
        if (folder == null || folder.length() == 0) {
            folder = DefinitionAdv.SUMMERPALACE_PATH;
        }
        return new File(folder, FILE_NAME);
    }

    /**
     * The shared object, read from disk on first use. Null when nothing was saved yet or the file
     * cannot be read.
     */
    public static PackageInfos getShareAdObject() {
        // While nothing has loaded, every call checks the file again, so a failed or missing read
        // is retried on the next call.
        if (shareObject == null) {
            File file = getStoreFile();
            if (file.isFile()) {
                ObjectInputStream in = null;
                try {
                    in = new ObjectInputStream(new FileInputStream(file));
                    Object obj = in.readObject();
                    if (obj instanceof PackageInfos) {
                        shareObject = (PackageInfos) obj;
                        // A null pkgVersion is replaced with "" so callers can compare versions
                        // without a null check.
                        if (shareObject.pkgVersion == null) {
                            shareObject.pkgVersion = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return shareObject;
    }

    public static void SetShareADObject(PackageInfos obj) {
        shareObject = obj;
    }

    /**
     * Writes the shared object to disk; nothing happens when there is none.
     */
    public static void SaveShareADObject() {
        if (shareObject == null) {
            return;
        }
        File file = getStoreFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing parent folders are created so the first save succeeds even before the folder
            // exists.
            parent.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(shareObject);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
