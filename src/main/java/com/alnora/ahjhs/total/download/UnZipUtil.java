/*
 * Opens the zip, hands its stream to ZipUtil.unzip with a destination chosen by package type, then
 * removes the zip.
 */
package com.alnora.ahjhs.total.download;

import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unpacks a downloaded package where the players and the data loader look for it, laid out
 * as the bundled ones: data (1) under the tour-data folder, whose entries are the objects'
 * "TYPE_ID/" folders; audio (2) under the AudioTour folder, whose entries are "audio/MD5"
 * (and "thumb/MD5" pictures). The zip is deleted afterwards, since
 * DownloadService unpacks every package it finds in its temporary folder.
 */
public class UnZipUtil {

    public static void unZipAudioFiles(File zip, int downloadType) {
        // Any type other than 1 is unpacked as audio.
        String dest = downloadType == 1 ? DefinitionAdv.AUDIOTOUR_PATH + "data/" : DefinitionAdv.AUDIOTOUR_PATH;
        try {
            InputStream in = new FileInputStream(zip);
            try {
                ZipUtil.unzip(in, dest);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when unpacking threw, so a broken package is removed instead of staying in the
        // folder.
        zip.delete();
    }
}
