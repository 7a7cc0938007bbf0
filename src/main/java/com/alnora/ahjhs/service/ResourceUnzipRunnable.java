/*
 * Background job that unpacks the bundled archives through MyApp and only prints any exception
 * thrown.
 */
package com.alnora.ahjhs.service;

import com.alnora.ahjhs.MyApp;

/**
 * Background job started at start-up: unpacks the bundled resource.zip and guide.zip.
 */
public class ResourceUnzipRunnable implements Runnable {

    public ResourceUnzipRunnable() {
    }

    @Override
    public void run() {
        try {
            MyApp.resourceUnzip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
