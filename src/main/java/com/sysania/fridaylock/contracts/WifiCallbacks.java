package com.sysania.fridaylock.contracts;

import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.LockWifiScanResult;

import java.util.ArrayList;

/**
 * Wi-Fi hooks: the signal as an int, scan results as a list, and devices one at a time.
 */
public interface WifiCallbacks {

    void onWifiStop();

    void onWifiStart();

    void setWifiSignal(int signal);

    void addWifiDevice(DeviceModel item);

    void setWifiResults(ArrayList<LockWifiScanResult> results);

    void setWifiName(String name);

}
