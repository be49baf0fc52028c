/*
 * Adapts an AssistLockSettingsPresenter.Action into a GeoLauncher permission callback that runs
 * the action in onGranted. Instances come from wrap, because the constructor is private.
 */
package com.sysania.fridaylock.presenters;

import com.sysania.fridaylock.geo.GeoLauncher;

final class WifiCallbackAdapter implements GeoLauncher.GeoPermissionCallback {

    private final AssistLockSettingsPresenter.Action action;

    private WifiCallbackAdapter(AssistLockSettingsPresenter.Action action) {
        this.action = action;
    }

    static GeoLauncher.GeoPermissionCallback wrap(AssistLockSettingsPresenter.Action action) {
        return new WifiCallbackAdapter(action);
    }

    @Override public void onGranted() {
        action.run();
    }
}
