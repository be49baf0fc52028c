/*
 * Snapshot of the firmware state a device reports, built from a Bundle of int extras. It holds the
 * installed image's version, segment count and total size, the same three values for a staged
 * image, and the progress of an interrupted transfer. Callers compare a WifiFwInfo with the
 * current or staged values to see whether that firmware is already installed or staged. canResume,
 * isResumeData, isResumeNextSegment and getResumeSegmentNumber then choose where a new transfer
 * restarts. Any missing extra becomes 0.
 */
package com.sysania.fridaylock.models;

import android.os.Bundle;

public class WifiFWInfoResponse {
    /**
     * canResume compares these status values by range, so their numeric order matters.
     */
    public static final short PROGRESS_STATUS_EMPTY = 1;
    public static final short PROGRESS_STATUS_TRANSFER = 2;
    public static final short PROGRESS_STATUS_TRANSFER_DONE = 3;
    public static final short PROGRESS_STATUS_BLESSED = 4;
    public static final short PROGRESS_STATUS_PRE_UPLOAD = 5;
    public static final short PROGRESS_STATUS_UPLOAD = 6;
    public static final short PROGRESS_STATUS_UPLOAD_DONE = 7;
    private final int currentVersion;
    private final int currentNS;
    private final int currentTotal;
    private final int futureVersion;
    private final int futureNS;
    private final int futureTotal;
    private final int progressSegNumber;
    private final int progresSegData;
    private final int progressStatus;

    /**
     * The constructor is private, so the from factory is the only way to create an instance.
     */
    private WifiFWInfoResponse(int currentVersion, int currentNS, int currentTotal, int futureVersion, int futureNS, int futureTotal, int progressSegNumber, int progresSegData, int progressStatus) {
        this.currentVersion = currentVersion;
        this.currentNS = currentNS;
        this.currentTotal = currentTotal;
        this.futureVersion = futureVersion;
        this.futureNS = futureNS;
        this.futureTotal = futureTotal;
        this.progressSegNumber = progressSegNumber;
        this.progresSegData = progresSegData;
        this.progressStatus = progressStatus;
    }

    /**
     * Each missing key falls back to 0. A bundle with no status gives progressStatus 0, which is
     * below PROGRESS_STATUS_EMPTY, so canResume returns false.
     */
    public static WifiFWInfoResponse from(Bundle bundle) {
        return new WifiFWInfoResponse(
                bundle.getInt("EXTRA_WIFI_INFO_VERSION", 0),
                bundle.getInt("EXTRA_WIFI_INFO_CURRENT_NUM_SEG", 0),
                bundle.getInt("EXTRA_WIFI_INFO_CURRENT_TOTAL", 0),
                bundle.getInt("EXTRA_WIFI_INFO_FUTURE_VERSION", 0),
                bundle.getInt("EXTRA_WIFI_INFO_FUTURE_NUM_SEG", 0),
                bundle.getInt("EXTRA_WIFI_INFO_FUTURE_TOTAL", 0),
                bundle.getInt("EXTRA_WIFI_INFO_PROGRESS_SEG_NUM", 0),
                bundle.getInt("EXTRA_WIFI_INFO_PROGRESS_SEG_DATA", 0),
                bundle.getInt("EXTRA_WIFI_INFO_PROGRESS_STATUS", 0)
        );
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public int getCurrentNS() {
        return currentNS;
    }

    public int getCurrentTotal() {
        return currentTotal;
    }

    public int getFutureVersion() {
        return futureVersion;
    }

    public int getFutureNS() {
        return futureNS;
    }

    public int getFutureTotal() {
        return futureTotal;
    }

    public int getProgressSegNumber() {
        return progressSegNumber;
    }

    public int getProgresSegData() {
        return progresSegData;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    /**
     * Version, segment count and total size must all match; an equal version with a different size
     * is not treated as the staged image.
     */
    public boolean isFuture(WifiFwInfo info) {
        return  info.getVersion() == futureVersion &&
                info.getNumberOfSegments() == futureNS &&
                info.getTotalSize() == futureTotal;
    }

    /**
     * True only for statuses 2 through 6. An empty status (1), an upload-done status (7) or a
     * missing status (0) all return false.
     */
    public boolean canResume() {
        return progressStatus > PROGRESS_STATUS_EMPTY && progressStatus < PROGRESS_STATUS_UPLOAD_DONE;
    }

    public int getResumeSegmentNumber() {
        return progressSegNumber;
    } // returns number of segment in fw which was done last time.

    public boolean isResumeData() {
        // The status must be exactly PROGRESS_STATUS_TRANSFER: 512 transferred bytes with status 3
        // still return false.
        return progresSegData > 0 && progressStatus == PROGRESS_STATUS_TRANSFER;
    } // if data bytes of a segment were already transferred, resume within that segment


    public boolean isResumeNextSegment() {
        // With futureNS 10, a progressSegNumber of 4 returns true, while 9 is the last segment and
        // returns false. progresSegData must also be above 0.
        return progresSegData > 0 && progressStatus == PROGRESS_STATUS_BLESSED && progressSegNumber != futureNS - 1;
    } // if the last segment was blessed and is not the final one, resume from the next segment

    public boolean isCurrent(WifiFwInfo info) {
        // Only the version is compared here, unlike isFuture, which also checks segment count and
        // size.
        return info.getVersion() == currentVersion;
    }
}
