/*
 * Three outcomes of a location settings check: connection failure, rejection or success.
 */
package com.sysania.fridaylock.geo;

public interface SettingsCallback {
    void onConnectionFailed();

    void onRejected();

    void onSuccess();
}
