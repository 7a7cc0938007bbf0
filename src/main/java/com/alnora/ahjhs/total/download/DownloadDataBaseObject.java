/*
 * Holds one tour's merged download record and answers status questions from each part's requested
 * flag and status. The pause and resume methods change those statuses in place.
 */
package com.alnora.ahjhs.total.download;

/**
 * One tour in the download table, with its two parts merged: audio (data_type 2) and offline data
 * (data_type 1). A part counts only when it was requested (isDownloadAudio / isDownloadData).
 * Part status: 0 done, 1 waiting, 2 paused. sort_id is the table _id of the tour's first row.
 */
public class DownloadDataBaseObject {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_PAUSE = 2;

    public int sort_id;
    public int tour_id;
    public int tour_type;
    public String tour_name;
    public long download_time;

    public boolean isDownloadAudio;
    public long audioDownloadLength;
    public int audioDownloadStatus;

    public boolean isDownloadData;
    public long dataDownloadLength;
    public int dataDownloadStatus;

    /**
     * True when at least one part was requested and every requested part is done.
     */
    public boolean isDownload() {
        // A record with neither part requested is never reported as done.
        if (!isDownloadAudio && !isDownloadData) {
            return false;
        }
        // Example: audio requested and done, data requested and paused. This check passes, but the
        // next one returns false, and isPause returns true for the same record.
        if (isDownloadAudio && audioDownloadStatus != STATUS_SUCCESS) {
            return false;
        }
        if (isDownloadData && dataDownloadStatus != STATUS_SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * True when a requested part that is not done is paused.
     */
    public boolean isPause() {
        if (isDownloadAudio && audioDownloadStatus == STATUS_PAUSE) {
            return true;
        }
        if (isDownloadData && dataDownloadStatus == STATUS_PAUSE) {
            return true;
        }
        return false;
    }

    /**
     * Marks every requested part that is not done as paused.
     */
    public void setPause() {
        // Parts that are already done are left alone, so pausing a tour whose audio has finished
        // keeps the audio counted as done.
        if (isDownloadAudio && audioDownloadStatus != STATUS_SUCCESS) {
            audioDownloadStatus = STATUS_PAUSE;
        }
        if (isDownloadData && dataDownloadStatus != STATUS_SUCCESS) {
            dataDownloadStatus = STATUS_PAUSE;
        }
    }

    /**
     * Marks every paused part as waiting again.
     */
    public void setRusume() {
        // Unlike setPause, this does not check the requested flags; parts that are done or waiting
        // are left unchanged.
        if (audioDownloadStatus == STATUS_PAUSE) {
            audioDownloadStatus = STATUS_WAITING;
        }
        if (dataDownloadStatus == STATUS_PAUSE) {
            dataDownloadStatus = STATUS_WAITING;
        }
    }
}
