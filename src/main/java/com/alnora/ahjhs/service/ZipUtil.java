package com.alnora.ahjhs.service;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
     * Entries that would land outside destFolder are skipped. Errors are logged; the stream is
     * not closed.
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
            String destCanonical = dest.getCanonicalPath() + File.separator;
            ZipInputStream zis = new ZipInputStream(in);
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(dest, entry.getName().replace('\\', '/'));
                if (!(target.getCanonicalPath() + File.separator).startsWith(destCanonical)) {
                    zis.closeEntry();
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    try {
                        int len;
                        while ((len = zis.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                }
                zis.closeEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
