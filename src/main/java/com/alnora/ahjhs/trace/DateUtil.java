/*
 * Produces current-time values as milliseconds and as digit strings, and shares one day formatter.
 */
package com.alnora.ahjhs.trace;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers.
 */
public class DateUtil {

    /** Calendar day, "yyyy-MM-dd"; safe to share between threads. */
    public static final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US) {
        private static final long serialVersionUID = 1L;

        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String source, ParsePosition pos) {
            return super.parse(source, pos);
        }
    };

    private DateUtil() {
    }

    /** The current time in ms. */
    public static long getMillis() {
        return System.currentTimeMillis();
    }

    /** The current date and time, "yyyyMMddHHmmss" (no characters that need escaping in a URL). */
    public static String getdetail() {
        // A new formatter is made on each call, so nothing is shared. Locale.US keeps the output
        // to 14 ASCII digits running from year to second.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** The current day, "yyyyMMdd". */
    public static String gettime() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
