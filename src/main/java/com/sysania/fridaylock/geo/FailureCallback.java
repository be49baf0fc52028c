/*
 * Single-method listener; GeofenceManager calls onFailure when a settings check is rejected or the
 * connection fails.
 */
package com.sysania.fridaylock.geo;

public interface FailureCallback {
    void onFailure();
}
