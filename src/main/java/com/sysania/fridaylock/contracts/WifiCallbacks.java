package com.sysania.fridaylock.contracts;

import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.LockWifiScanResult;

import java.util.ArrayList;

/**
 * Wi-Fi hooks: a message as a string resource id, scan results as a list, and the device read.
 */
public interface WifiCallbacks {

    void showMessage(int messageId);

    void hideProgress();

    void showApName(DeviceModel device);

    void showNetworks(ArrayList<LockWifiScanResult> results);

    void onConfigured();

    void showError(String message);

}
