package com.sysania.fridaylock.contracts;

public interface DialogCallbacks {

    void hideProgress();

    void onPlacesRefreshed();

    /**
     * Passes the place name and the lock name together.
     */
    void onPlaceUpdated(String placeName, String lockName);

    void showError(String message);

}
