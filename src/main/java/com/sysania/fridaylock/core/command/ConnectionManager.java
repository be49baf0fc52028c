/*
 * Holds the single active link to a lock and chooses, per device, between a Bluetooth LE client
 * and a remote protocol client. Both clients report through one shared result callback, which
 * passes success to the current GattEvents listener and turns any error into a listener error
 * followed by disconnect(). Commands call connect() for a known device, scanAndConnect() to find
 * one by code first, or connectRemote() to reach it by code through the remote client. Each of
 * these paths can call disconnect(), which saves a keyed device, clears the device and listener
 * and stops scanning, so the listener is set afterwards.
 */
package com.sysania.fridaylock.core.command;

import com.sysania.fridaylock.bluetoothlegatt.BluetoothLeClient;
import com.sysania.fridaylock.bluetoothlegatt.GattEvents;
import com.sysania.fridaylock.bluetoothlegatt.scan.BaseScanner;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.callbacks.ResultCallback;
import com.sysania.fridaylock.core.base.DeviceConnector;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.websocket.ProtocolClient;
import com.sysania.fridaylock.utils.Logger;

/**
 * Singleton which keeps the connection to a lock, either over Bluetooth LE or over the remote connector
 */
public class ConnectionManager extends CommandBase {
    private static final String TAG = "e";

    /**
     * Created lazily on the first getInstance() call.
     */
    private static ConnectionManager instance;
    private final BaseScanner scanner;
    private final DeviceConnector bleConnector;
    private final DeviceConnector wsConnector;
    /**
     * Null until connect, scanAndConnect or connectRemote chooses a connector; callers check it
     * for null, except connectRemote, which sets it just before use.
     */
    private DeviceConnector activeConnector;
    /**
     * Receives onConnected and onError for the current attempt; each connect replaces it and
     * disconnect() clears it.
     */
    private GattEvents listener;
    /**
     * Set while a command transfers data (LockCommand.setActive).
     */
    boolean highPriority;

    private ConnectionManager() {
        // A device found by scanning becomes the current device and is connected through the
        // active connector, which scanAndConnect has set to BLE.
        scanner = new BaseScanner(new BaseScanner.ScanEventListener() {
            @Override
            public void onDeviceFound(DeviceModel device) {
                ConnectionManager.this.device = device;
                ConnectionManager.this.connectTo(ConnectionManager.this.device);
            }

            @Override
            public void onError(String error) {
                ConnectionManager.this.handleError(error);
            }
        });

        // Shared by both connectors, so their successes and errors reach the same listener.
        ResultCallback connectionCallback = new ResultCallback() {

            @Override
            public void onError(String error) {
                handleError(error);
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onConnected();
                }
            }
        };

        bleConnector = new BluetoothLeClient(connectionCallback);
        wsConnector = new ProtocolClient(connectionCallback);
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Locks with soft device 0x98 and up are sent BluetoothLeClient's HomeKit request.
     */
    public void resetBle() {
        bleConnector.onStop();
    }

    private void useRemoteConnector() {
        activeConnector = wsConnector;
    }

    private void useBleConnector() {
        activeConnector = bleConnector;
    }

    /**
     * Notifies the listener before calling disconnect(), because disconnect() clears it.
     */
    private void handleError(String error) {
        if (listener != null) {
            listener.onError(error);
        }
        disconnect();
    }

    public boolean isConnected() {
        return activeConnector != null && activeConnector.isConnected();
    }

    /**
     * The device of the current or last connection, null after disconnect().
     */
    public DeviceModel getDeviceModel() {
        return device;
    }

    /**
     * True while the remote connector is selected: the server then reaches the lock itself.
     */
    public boolean isDirectConnection() {
        return activeConnector == wsConnector;
    }

    public boolean isHighPriorityEnabled() {
        return highPriority;
    }

    /**
     * When isSameDevice is true, the existing link is kept and the new listener is told
     * onConnected at once, with no new connect call; otherwise the old link is dropped and a
     * connector is chosen from the device's remote flag.
     */
    public void connect(DeviceModel device, GattEvents listener, boolean keepConnected) {
        boolean connected = isSameDevice(device);

        if (!connected) {
            disconnect();
            selectConnector(device);
        }

        // Runs for both new and reused connections.
        if (!keepConnected && activeConnector != null) {
            activeConnector.onPause();
        }
        // Assigned after disconnect(), which would otherwise clear it.
        this.listener = listener;

        if (!connected) {
            connectTo(device);
        } else if (this.listener != null) {
            this.listener.onConnected();
        }
    }

    private void selectConnector(DeviceModel device) {
        if (device.isRemote()) {
            useRemoteConnector();
        } else {
            useBleConnector();
        }
    }

    /**
     * Manufacture data is compared here with case-sensitive equals, unlike LockCommand's
     * case-insensitive check.
     */
    private boolean isSameDevice(DeviceModel device) {
        return isConnected()
                && this.device != null
                && device.getManufactureData().equals(this.device.getManufactureData())
                && this.device.isRemote() == device.isRemote();
    }

    public DeviceModel getConnectedDevice() {
        return isConnected() ? device : null;
    }

    private void connectTo(DeviceModel device) {
        this.device = device;
        if (activeConnector != null) {
            activeConnector.connect(this.device);
        }
    }

    public void disconnect() {
        // Saves only a device that has a nonzero key id and a stored lock key; after this,
        // getDeviceModel() returns null.
        if (this.device != null && this.device.getKeyId() != 0 && this.device.getLockKey() != null) {
            App.getCoreService().saveDevice(device);
        }
        device = null;
        listener = null;

        if (activeConnector != null) {
            activeConnector.disconnect();
        }

        if (scanner != null) {
            scanner.stopScanning();
        }

        // An exception from onResume is logged rather than thrown, so it does not stop
        // disconnect().
        try {
            if (activeConnector != null) {
                activeConnector.onResume();
            }
        } catch (Exception e) {
            Logger.logErrorException(TAG, "disconnect()", e);
        }

        Logger.logError(TAG, "disconnected");
    }

    public void onStart() {
        if (activeConnector != null) {
            activeConnector.onStart();
        }
    }

    /**
     * Always uses BLE; the connection starts only once the scanner reports a device for the code.
     */
    void scanAndConnect(String code, GattEvents listener, boolean keepConnected) {
        disconnect();
        useBleConnector();

        if (!keepConnected && activeConnector != null) {
            activeConnector.onPause();
        }

        this.listener = listener;
        scanner.scanForDevice(code);
    }

    /**
     * The code is handed to the remote connector as a message, and onConnected then arrives
     * through the shared result callback.
     */
    void connectRemote(String code, GattEvents listener) {
        disconnect();
        useRemoteConnector();
        this.listener = listener;
        activeConnector.onMessage(code);
    }
}
