/*
 * Runs repeated one-shot scans through the shared OneShotScanner and reports to the view only
 * devices whose setup is allowed. resume queues a scan one second later on the shared handler.
 * Each scan result goes through the callback built in the constructor, which filters the list and
 * picks the view callback by the filtered count. The paused flag, set by pause and cleared by
 * resume, suppresses both reports and delayed starts.
 */
package com.sysania.fridaylock.presenters2;

import com.sysania.fridaylock.bluetoothlegatt.scan.OneShotScanner;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.contracts.DeviceListCallbacks;
import com.sysania.fridaylock.utils.Logger;

import java.util.ArrayList;

public class DeviceScanPresenter extends BasePresenter {

    private static final String TAG = "aw";

    private boolean paused;
    private OneShotScanner scanner;
    private OneShotScanner.ScanResultsListener scanCallback;

    private DeviceScanPresenter(DeviceListCallbacks view) {
        this.scanner = OneShotScanner.getInstance();
        // Outcomes by example: an empty raw list filters to zero, so a new scan starts at once
        // with this same callback. Three raw devices with none allowed give onNoDevices. One
        // allowed device gives onDeviceFound, and two or more give onDevicesFound.
        scanCallback = devices -> {
            boolean empty = devices.isEmpty();
            Logger.logError(TAG, "Found devices: " + devices.size());
            if (devices.size() == 1) {
                Logger.logError("ADVERTISE", devices.get(0).logAdvertiseInfo());
            }
            ArrayList<DeviceModel> reportDevices = filterSetupAllowed(devices);
            if (!paused) {
                switch (reportDevices.size()) {
                    case 0:
                        if (!empty) {
                            view.onNoDevices();
                        } else {
                            scanner.startOneShotScan(scanCallback);
                        }
                        break;

                    case 1:
                        view.onDeviceFound(reportDevices.get(0));
                        break;

                    default:
                        view.onDevicesFound(reportDevices);
                        break;
                }
            }
        };
    }

    private ArrayList<DeviceModel> filterSetupAllowed(ArrayList<DeviceModel> devices) {
        ArrayList<DeviceModel> reportDevices = new ArrayList<>();
        for (DeviceModel device : devices) {
            if (device.isSetupAllowed()) {
                reportDevices.add(device);
            }
        }
        return reportDevices;
    }

    public static DeviceScanPresenter create(DeviceListCallbacks view) {
        return new DeviceScanPresenter(view);
    }

    /**
     * The task runs 1000 ms later and checks paused again, so a pause within that second keeps the
     * scan from starting.
     */
    public void scheduleScan() {
        postDelayed(() -> {
            if (!paused) {
                startScanning();
            }
        }, 1000);
    }

    private void startScanning() {
        // No scan is started while the scanner already reports scanning, so repeated resume calls
        // don't start a second one.
        if (!scanner.isScanning()) {
            scanner.startOneShotScan(scanCallback);
        }
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScanning();
        }
    }

    /**
     * The scanner is stopped before the flag is set; a result delivered afterwards is dropped by
     * the paused check in the callback.
     */
    public void pause() {
        stopScan();
        paused = true;
    }

    public void resume() {
        paused = false;
        scheduleScan();
    }
}
