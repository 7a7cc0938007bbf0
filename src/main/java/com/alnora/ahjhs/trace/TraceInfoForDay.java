/*
 * A day of footprint stories; isToday compares the stored date string with the current DateUtil
 * time formatted the same way.
 */
package com.alnora.ahjhs.trace;

import java.util.Date;

/**
 * Today's footprint stories (TraceCollection.getTraceInfoForDay).
 */
public class TraceInfoForDay extends TraceDay {

    public TraceInfoForDay(String date) {
        super(date);
    }

    /** Whether this is still the current day. */
    public boolean isToday() {
        return getDate().equals(DateUtil.dateFormatter.format(new Date(DateUtil.getMillis())));
    }
}
