package com.sysania.fridaylock.contracts;

import com.sysania.fridaylock.models.DeviceModel;

import java.util.ArrayList;

/**
 * onDeviceFound passes one DeviceModel, while onDevicesFound passes a whole list at once.
 */
public interface DeviceListCallbacks {

    void onNoDevices();

    void onDeviceFound(DeviceModel device);

    void onDevicesFound(ArrayList<DeviceModel> list);

}
