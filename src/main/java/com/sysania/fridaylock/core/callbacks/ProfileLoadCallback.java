/*
 * Hands back a loaded Profile through its single method, onProfileLoaded.
 */
package com.sysania.fridaylock.core.callbacks;

import com.sysania.fridaylock.models.Profile;

public interface ProfileLoadCallback {

    void onProfileLoaded(Profile profile);
}
