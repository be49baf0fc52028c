/*
 * Tracks a firmware download for one firmware type. URL, version and target address are looked up
 * in the wrapped CheckFirmwareResponse by that type, progress is stored as given, and
 * setDownloadFinished ends the download with an error message.
 */
package com.sysania.fridaylock.models;

/**
 * Helper class for handle update progress
 */
public class ProgressUpdateModel extends ConvertModel {

    private transient String errorMessage = "";
    private final CheckFirmwareResponse response;
    private boolean isDownloadFinished;
    private final short fwType;
    private int mProgress;

    public ProgressUpdateModel(short fwType, CheckFirmwareResponse response) {
        this.response = response;
        this.fwType = fwType;
    }

    /**
     * Stores the value without notifying observers; only setDownloadFinished calls notifyChange.
     */
    public void updateProgress(int progress) {
        this.mProgress = progress;
    }

    public String getUrl() {
        return response.getUrlByType(fwType);
    }

    public int getProgress() {
        return mProgress;
    }

    public boolean isDownloadFinished() {
        return isDownloadFinished;
    }

    public void setDownloadFinished(String errorMessage) {
        isDownloadFinished = true;
        this.errorMessage = errorMessage;
        notifyChange();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getVersion() {
        return response.getVersionByType(fwType);
    }

    public int getTargetAddress() {
        return response.getTargetAddressByType(fwType);
    }

    public short getFwType() {
        return fwType;
    }
}
