/*
 * Abstract base with four empty lifecycle hooks, so subclasses override only those they need.
 */
package com.sysania.fridaylock.geo;

public abstract class GeoListenerAdapter {
    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
