/*
 * Formats a byte count for display, picking the largest binary unit the count reaches and a fixed
 * number of decimals for each unit.
 */
package com.alnora.ahjhs.total.common;

import java.util.Locale;

/**
 * Text helpers for the download screens.
 */
public class StringProcesser {

    /**
     * A byte count as readable text with binary units: 512 gives "512B", 1536 gives "1.5KB",
     * 5242880 gives "5.0MB", 3221225472 gives "3.00GB". Negative counts are shown as 0.
     */
    public static String processByte(long bytes) {
        if (bytes < 0) {
            bytes = 0;
        }
        final double kb = 1024.0;
        final double mb = kb * 1024.0;
        final double gb = mb * 1024.0;
        // Boundaries are exclusive: 1023 gives "1023B" and 1024 gives "1.0KB". Locale.US keeps the
        // dot as the decimal mark whatever the device locale is.
        if (bytes < kb) {
            return bytes + "B";
        } else if (bytes < mb) {
            return String.format(Locale.US, "%.1fKB", bytes / kb);
        } else if (bytes < gb) {
            return String.format(Locale.US, "%.1fMB", bytes / mb);
        } else {
            return String.format(Locale.US, "%.2fGB", bytes / gb);
        }
    }
}
