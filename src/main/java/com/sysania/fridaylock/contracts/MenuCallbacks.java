package com.sysania.fridaylock.contracts;

/**
 * Lock settings hooks. The location hooks pass the geofence name or the failure message as a string.
 */
public interface MenuCallbacks {

    void showProgress();

    void hideProgress();

    void onPlacesFetched();

    void onPermissionDenied();

    void onLocationSearchStarted();

    void onLocationFound(String name);

    void onLocationLost(String message);

    void onLocationComplete();

    void onLocationCancelled();

    void showError(String message);

    void onConnecting();

    void showDebugInfo(String message);

    void onLocationUnavailable();

}
