package com.sysania.fridaylock.contracts;

/**
 * Contact hooks: the contact data is missing, or the permission was granted or denied.
 */
public interface LoadCallbacks {

    void onContactMissing();

    void onPermissionGranted();

    void onPermissionDenied();

}
