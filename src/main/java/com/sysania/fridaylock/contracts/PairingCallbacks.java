package com.sysania.fridaylock.contracts;

/**
 * Profile and places hooks: progress, places and profile updates, and errors.
 */
public interface PairingCallbacks {

    void showProgress();

    void hideProgress();

    void onPlacesUpdated();

    void onProfileUpdated();

    void onProfileRestored();

    void showError(String message);

}
