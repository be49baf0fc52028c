/*
 * Declares two callbacks, one for a completed connection and one for an error with a message.
 */
package com.sysania.fridaylock.bluetoothlegatt;

public interface GattEvents {
    void onConnected();

    void onError(String errorMessage);
}
