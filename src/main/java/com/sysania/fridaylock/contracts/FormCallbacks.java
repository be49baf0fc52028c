package com.sysania.fridaylock.contracts;

/**
 * Calibration hooks. isEnabled tells which direction the door is being moved.
 */
public interface FormCallbacks {

    boolean isEnabled();

    void hideProgress();

    void onLockConfigured();

    void showError(String message);

}
