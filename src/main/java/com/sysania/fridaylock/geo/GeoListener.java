/*
 * Geofence listener base whose enter and exit hooks are empty, so subclasses override only what
 * they need. wrap decorates an existing listener: enter, exit and cancel are forwarded, and an
 * extra MessageCallback runs after each enter. A non-null DoneCallback replaces, rather than
 * follows, the wrapped listener's onComplete.
 */
package com.sysania.fridaylock.geo;

import com.sysania.fridaylock.geo.playservices.GeofenceCallback;

public abstract class GeoListener extends GeofenceCallback {

    public static GeoListener wrap(GeoListener listener, MessageCallback onEnter, DoneCallback onComplete) {
        return new GeoListener() {
            @Override
            public void onEnter(String message) {
                listener.onEnter(message);
                if (onEnter != null) {
                    onEnter.onMessage(message);
                }
            }

            @Override
            public void onExit(String message) {
                listener.onExit(message);
            }

            @Override
            public void onComplete() {
                // With a DoneCallback the wrapped listener never sees onComplete; GeoManager uses
                // this to retry on the fallback provider instead of finishing.
                if (onComplete != null) {
                    onComplete.onDone();
                } else {
                    listener.onComplete();
                }
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };
    }

    public void onEnter(String message) {
    }

    public void onExit(String message) {


    }
}
