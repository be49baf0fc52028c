/*
 * Adapts a LoadCallbacks view to the interface d, so that calling a() reports a denied permission
 * to the view through onPermissionDenied; ContactPresenter creates it through create.
 */
package com.sysania.fridaylock.presenters2;

import com.sysania.fridaylock.contracts.LoadCallbacks;
import com.github.euzee.permission.d;

final class ScanPermissionCallback implements d {
    private final LoadCallbacks view;

    private ScanPermissionCallback(LoadCallbacks view) {
        this.view = view;
    }

    static d create(LoadCallbacks lockView) {
        return new ScanPermissionCallback(lockView);
    }


    @Override
    public void a() {
        view.onPermissionDenied();
    }
}
