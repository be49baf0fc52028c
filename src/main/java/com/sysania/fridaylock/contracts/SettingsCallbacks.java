package com.sysania.fridaylock.contracts;

/**
 * Lock switch hooks. setUpdating passes the switch state as a boolean.
 */
public interface SettingsCallbacks {

    void showError(String message);

    void onUpdateComplete();

    void setUpdating(boolean updating);

    void onUpdateFailed();

    void onUpdateSucceeded();

    void onFinish();

    void showActive();

}
