/*
 * Hooks that report a chosen DeviceModel or that the device is blocked.
 */
package com.sysania.fridaylock.contracts;

import com.sysania.fridaylock.models.DeviceModel;

public interface DeviceCallbacks {

    void onDeviceBlocked();

    void onDeviceSelected(DeviceModel device);

}
