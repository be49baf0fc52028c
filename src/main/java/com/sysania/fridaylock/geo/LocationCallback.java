/*
 * Single-method listener that receives an Android Location.
 */
package com.sysania.fridaylock.geo;

import android.location.Location;

public interface LocationCallback {
    void onLocation(Location location);
}
