/*
 * Adapts a LockSettingsViewModel.PendingAction to GeoLauncher's permission callback, running the
 * action when onGranted is called. runWithLocationPermission creates one on API 23 and above.
 */
package com.sysania.fridaylock.presenters;

import com.sysania.fridaylock.geo.GeoLauncher;

final class PendingActionCallback implements GeoLauncher.GeoPermissionCallback {
    private final LockSettingsViewModel.PendingAction action;

    private PendingActionCallback(LockSettingsViewModel.PendingAction action) {
        this.action = action;
    }

    static GeoLauncher.GeoPermissionCallback create(LockSettingsViewModel.PendingAction action) {
        return new PendingActionCallback(action);
    }

    @Override
    public void onGranted() {
        action.execute();
    }
}
