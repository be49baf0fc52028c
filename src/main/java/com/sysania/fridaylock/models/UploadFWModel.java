/*
 * Carries the firmware file names and the target Lock through an upload. It passes progress values
 * to a FwProgressCallback and records whether the upload succeeded. success() and failed() set the
 * flag before calling notifyChange, so observers that read isSuccess see the new outcome.
 */
package com.sysania.fridaylock.models;

import java.util.ArrayList;

public class UploadFWModel extends ConvertModel {

    private final ArrayList<String> fwNames;
    private final Lock lock;
    private final FwProgressCallback callback;
    private boolean isSuccess;

    public UploadFWModel(ArrayList<String> fwNames, Lock lock, FwProgressCallback callback) {
        this.lock = lock;
        this.callback = callback;
        this.fwNames = fwNames;
    }

    /**
     * The value goes to the callback unchanged, with no clamping. A null callback given to the
     * constructor makes this throw.
     */
    public void updateProgress(final int progress) {
        callback.updateProgress(progress);
    }

    public Lock getLock() {
        return lock;
    }

    public void success() {
        isSuccess = true;
        notifyChange();
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void failed() {
        isSuccess = false;
        notifyChange();
    }

    public ArrayList<String> getFwNames() {
        return fwNames;
    }
}
