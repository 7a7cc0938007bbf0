/*
 * Unpacks a zip stream entry by entry into a folder. unzip wraps the stream and feeds each entry,
 * with one shared buffer, to extractEntry. extractEntry writes the entry and closes it so that the
 * next one can be read.
 */
package com.alnora.ahjhs.service;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Plain zip extraction.
 */
public class ZipUtil {

    /**
     * Unpacks the zip stream into destFolder (created if needed), overwriting existing files.
     * Errors are logged; the stream is not closed.
     */
    public static void unzip(InputStream in, String destFolder) {
        if (in == null || destFolder == null) {
            return;
        }
        try {
            File dest = new File(destFolder);
            if (!dest.exists()) {
                dest.mkdirs();
            }
            // The wrapper is never closed, so the caller's stream stays open for the caller to
            // close.
            ZipInputStream zis = new ZipInputStream(in);
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                extractEntry(zis, entry, dest, buffer);
            }
        } catch (Exception e) {
            // An error stops the loop; files already written stay on disk.
            e.printStackTrace();
        }
    }

    /**
     * Writes the current entry of zis below dest: a folder is created, a file written over any
     * existing one (buffer is the copy buffer). The entry is closed. True when a file was written.
     */
    public static boolean extractEntry(ZipInputStream zis, ZipEntry entry, File dest,
                                       byte[] buffer) throws IOException {
        // Backslashes become slashes, so entries written with Windows separators still create
        // subfolders.
        File target = new File(dest, entry.getName().replace('\\', '/'));
        boolean written = false;
        if (entry.isDirectory()) {
            target.mkdirs();
        } else {
            File parent = target.getParentFile();
            // Parent folders are made here too, since a zip need not list a folder entry before
            // its files.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
            try {
                int len;
                // read returns -1 at the end of the current entry, not at the end of the whole
                // archive.
                while ((len = zis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
            written = true;
        }
        // Closing the entry readies zis for getNextEntry, and is done for folder entries too.
        zis.closeEntry();
        return written;
    }
}
