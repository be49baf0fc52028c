/*
 * Adapts a LoadCallbacks view to the interface e, so that calling a() reports a granted permission
 * to the view through onPermissionGranted; instances are made only through create, which
 * ContactPresenter uses.
 */
package com.sysania.fridaylock.presenters2;

import com.sysania.fridaylock.contracts.LoadCallbacks;
import com.github.euzee.permission.e;

final class ConnectPermissionCallback implements e {
    private final LoadCallbacks view;

    private ConnectPermissionCallback(LoadCallbacks view) {
        this.view = view;
    }

    static e create(LoadCallbacks lockView) {
        return new ConnectPermissionCallback(lockView);
    }

    @Override
    public void a() {
        view.onPermissionGranted();
    }
}
