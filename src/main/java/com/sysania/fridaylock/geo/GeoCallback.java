/*
 * Builds a listener from optional parts: the Builder collects a LocationCallback and a
 * StopCallback, and build returns a GeoCallback that forwards onLocation and onStop to whichever
 * were set and ignores the missing ones.
 */
package com.sysania.fridaylock.geo;

import android.location.Location;

public abstract class GeoCallback {
    public static class Builder {
        private LocationCallback locationCallback;
        private StopCallback stopCallback;

        Builder setLocationCallback(LocationCallback callback) {
            this.locationCallback = callback;
            return this;
        }

        Builder setStopCallback(StopCallback callback) {
            this.stopCallback = callback;
            return this;
        }

        /**
         * The returned object reads the Builder's fields on every call rather than at build time,
         * so a setter called after build still changes where calls go.
         */
        public GeoCallback build() {
            return new GeoCallback() {
                @Override
                public void onLocation(Location location) {
                    if (Builder.this.locationCallback != null) {
                        Builder.this.locationCallback.onLocation(location);
                    }
                }

                @Override
                public void onStop() {
                    if (Builder.this.stopCallback != null) {
                        Builder.this.stopCallback.onCallback();
                    }
                }
            };
        }
    }

    /**
     * Private, so only nested code such as the Builder's anonymous subclass can create instances.
     */
    private GeoCallback() {
    }

    public void onLocation(Location location) {
    }

    public void onStop() {
    }
}
