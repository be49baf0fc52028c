/*
 * Single-method listener with no arguments and no result.
 */
package com.sysania.fridaylock.geo;

/**
 * Callback that takes no arguments and returns nothing.
 */
public interface StopCallback {
    void onCallback();
}
