package com.sysania.fridaylock.contracts;

import com.sysania.fridaylock.models.DeviceModel;

import java.util.ArrayList;

/**
 * addDevice passes one DeviceModel, while setDevices passes a whole list at once.
 */
public interface DeviceListCallbacks {

    void onDeviceListStart();

    void addDevice(DeviceModel device);

    void setDevices(ArrayList<DeviceModel> list);

}
