/*
 * Callback for a command's result: onComplete and onError are required, while state and update
 * notices are optional no-ops.
 */
package com.sysania.fridaylock.core.command;

import com.sysania.fridaylock.models.DeviceModel;

public abstract class ConnectionCallback {

    public void onStateChanged(boolean connected) {
    }

    public void onUpdated(DeviceModel device) {
    }

    public abstract void onComplete(DeviceModel device);

    public abstract void onError(String error);

}
