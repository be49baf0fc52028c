/*
 * Base for listeners fed by GeofenceManager's location queue; every hook is empty, and the oneShot
 * flag, true by default, makes the manager drop the listener after one delivery.
 */
package com.sysania.fridaylock.geo.playservices;

import android.location.Location;
import android.support.annotation.NonNull;

public abstract class GeofenceCallback {
    private boolean oneShot;

    public GeofenceCallback() {
        this.oneShot = true;
    }

    GeofenceCallback(boolean oneShot) {
        this.oneShot = oneShot;
    }

    boolean isPersistent() {
        return this.oneShot;
    }

    public void onLocation(@NonNull Location location) {
    }

    public void onFailure(String status) {
    }

    public void onComplete() {
    }

    public void onCancel() {
    }
}
