/*
 * Hands back a loaded PlacesResponse through its single method, onPlacesLoaded.
 */
package com.sysania.fridaylock.core.callbacks;

import com.sysania.fridaylock.models.PlacesResponse;

public interface PlacesCallback {

    void onPlacesLoaded(PlacesResponse placesResponse);
}
