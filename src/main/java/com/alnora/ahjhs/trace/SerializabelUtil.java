/*
 * Saves and loads single objects with Java object streams, one caller-named file per object inside
 * a given folder. Writing goes to name + ".tmp" first and then replaces the target. Reading a
 * missing file returns null instead of throwing.
 */
package com.alnora.ahjhs.trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores objects with Java serialization, one file per object: dir/name.
 */
public class SerializabelUtil {

    private SerializabelUtil() {
    }

    /** Writes the object to dir/name (through a temporary file, so a crash leaves the old copy). */
    public static void SaveObject(String dir, String name, Object obj) throws IOException {
        File folder = new File(dir);
        // The final exists() call covers another caller creating the folder between the first
        // check and the failed mkdirs.
        if (!folder.exists() && !folder.mkdirs() && !folder.exists()) {
            throw new IOException("cannot create " + folder);
        }
        File target = new File(folder, name);
        File tmp = new File(folder, name + ".tmp");
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
        try {
            out.writeObject(obj);
        } finally {
            out.close();
        }
        // File.renameTo can fail onto an existing file on some platforms, so the old file is
        // deleted first.
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("cannot rename " + tmp + " to " + target);
        }
    }

    /** The object in dir/name, or null when there is no such file. */
    public static Object ReadObject(String dir, String name) throws IOException, ClassNotFoundException {
        File file = new File(dir, name);
        // A directory with this name also counts as absent and gives null.
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            // Every class in the stored graph must be loadable here, or ClassNotFoundException is
            // thrown; the caller casts the result.
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
