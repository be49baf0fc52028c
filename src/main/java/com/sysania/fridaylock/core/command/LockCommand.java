/*
 * Drives one lock request from connection to result. connect() registers the reply listener, then
 * reuses the current link or a scanned device, or otherwise scans for the lock or reaches it
 * remotely by its code. Replies arrive on ResponseListener and are routed by handleResponse. A
 * device-info reply (type 132) loads keys and versions into the device and into CryptoManager,
 * then calls the subclass's execute(). A state reply (type 39) updates the stored state number.
 * Except for the reply to 512 and type 33, every message reaches onResponse, where subclasses
 * decide when to call complete(). Both complete() and onFailure() cancel the listener before
 * calling back.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;

import com.sysania.fridaylock.bluetoothlegatt.GattEvents;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockDebugInfo;
import com.sysania.fridaylock.utils.crypto.CryptoManager;
import com.sysania.fridaylock.utils.message.MessageDispatcher;
import com.sysania.fridaylock.utils.message.RetryableMessage;

import java.util.HashMap;

/**
 * Root class for lock commands, specifies connection and flow management
 */
public abstract class LockCommand extends CommandBase {
    private static final String TAG = "c";

    /**
     * Matched against the keys of the scanned-device map and against manufacture data; it is also
     * the code passed to scanning and to remote connect.
     */
    final String lockCode;
    /**
     * Zero means no key: a zero id is not written to the device on connect, and devices with key
     * id 0 are never saved.
     */
    private final int keyId;
    /**
     * Set when the reply to 512 triggers a device query, so that the next type 33 reply runs
     * execute() exactly once.
     */
    private boolean deviceQueried;
    /**
     * Skips the scanned-device shortcut unless this lock is already connected.
     */
    private boolean forceConnect;
    private boolean active;

    protected LockCommand(Lock item, ConnectionCallback callback) {
        lockCode = item.getCode();
        keyId = item.getKeyId();
        this.callback = callback;
        // An overridable factory called from the constructor, so an override runs before the
        // subclass's field initialisers.
        message = createMessage();
    }

    /**
     * Reads device, so device must already be set; soft device versions of 0x98 and above trigger
     * a BLE reset.
     */
    private void resetBleIfNeeded() {
        if (device.getSdVersion() >= 0x98) {
            ConnectionManager.getInstance().resetBle();
        }
    }

    protected RetryableMessage createMessage() {
        return new ResponseListener();
    }

    /**
     * Raw lock data meant for the server; it is passed on there.
     */
    void onDataReceived(byte[] data) {
        App.getCoreService().sendData(data);
    }

    /**
     * A type 132 reply runs execute() before onResponse sees the same Bundle, so subclasses get
     * onResponse after their own request has already been sent.
     */
    protected void handleCommon(Bundle info) {
        if (isMessageType132(info)) {
            applyDeviceInfo(info);
            resetBleIfNeeded();
            execute();
        }
        if (isMessageType39(info)) {
            updateFsn(info);
        }
        onResponse(info);
    }

    protected void updateDebugInfo(Bundle info) {
        device.setDebugInfo(LockDebugInfo.fromResponse(info));
    }

    private void updateFsn(Bundle info) {
        // Replaces the command's device with the connected one, which may be null, before
        // onResponse runs for this reply.
        device = ConnectionManager.getInstance().getConnectedDevice();
        if (device != null && device.isNewFSN(info.getShort("EXTRA_LOCK_STATE_NUM"))) {
            device.setFSN(info.getShort("EXTRA_LOCK_STATE_NUM"));
            if (device.getKeyId() != 0) {
                App.getCoreService().saveDevice(device);
            }
        }
    }

    void applyDeviceInfo(Bundle info) {
        device = ConnectionManager.getInstance().getConnectedDevice();
        if (device != null) {
            // The same public key goes both to the device model and to CryptoManager, together
            // with this command's key id, even when that id is zero.
            byte[] key = info.getByteArray("EXTRA_PUBLIC_KEY");
            device.setLockKey(key);
            device.setKeyId(keyId);
            device.setAppVersion(info.getInt("EXTRA_APPLICATION_VERSION"));
            device.setSdVersion(info.getInt("EXTRA_SOFT_DEVICE_VERSION"));
            device.setHwVersion(info.getInt("EXTRA_HARDWARE_VERSION"));
            device.setBlVersion(info.getInt("EXTRA_BOOTLOADER_VERSION"));
            CryptoManager.getInstance().setKey(key);
            CryptoManager.getInstance().setKeyId(device.getKeyId());
            if (device.getKeyId() != 0) {
                App.getCoreService().saveDevice(device);
            }
        }
    }

    class ResponseListener extends MessageCallback {
        @Override
        public void onReply(Bundle info) {
            handleResponse(info);
        }

        @Override
        public void onReceive(byte[] data) {
            onDataReceived(data);
        }
    }

    /**
     * Cancels first so no further replies reach this command, then clears the high-priority flag;
     * unlike onFailure, it keeps the callback.
     */
    protected void complete() {
        cancel();
        setActive(false);
        if (callback != null) {
            callback.onComplete(device);
        }
    }

    void connectNow() {
        connect(true);
    }

    /**
     * background becomes ConnectionManager's keepConnected: true skips onPause on the connector.
     */
    public void connect(boolean background) {
        connect(background, false);
    }

    /**
     * Starts the command, like connect(background).
     */
    public void run(boolean background) {
        connect(background);
    }

    /**
     * Starts the command, like connect(background).
     */
    public void execute(boolean background) {
        connect(background);
    }

    /**
     * Marks a transfer in progress; while one is, writes ask for a high connection priority.
     */
    void setActive(boolean active) {
        this.active = active;
        // Also sets the shared manager flag, so the last command to call this decides its value.
        ConnectionManager.getInstance().highPriority = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Drops the delayed actions this command has posted.
     */
    void cancelTimeout() {
        // A null token removes every callback and message on this command's Handler, not only
        // timeouts.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the command for good, without reporting to the callback.
     */
    public void onDestroy() {
        cancel();
    }

    /**
     * Example: if the lock code is in the scanned map and forceConnect is off, that device gets
     * this key id and the remote flag, and ConnectionManager reuses or opens the link with
     * bleEvents. If it is not scanned and ignoreManufacturer is false, a BLE scan for the code
     * starts with codeConnectEvents.
     */
    public void connect(boolean background, boolean ignoreManufacturer) {
        register();
        // register() runs first so that replies over an existing link are heard.
        HashMap<String, DeviceModel> scanned = App.getCoreService().getDevices();
        if ((scanned.containsKey(lockCode) && !forceConnect)
                || isConnectedToThisLock()) {
            if (isConnectedToThisLock()) {
                device = ConnectionManager.getInstance().getConnectedDevice();
            } else {
                device = scanned.get(lockCode);
            }
            if (keyId != 0) {
                device.setKeyId(keyId);
            }
            // This flag decides between remote and BLE in ConnectionManager.selectConnector.
            device.setRemote(ignoreManufacturer);
            ConnectionManager.getInstance().connect(device, bleEvents, background);
        } else {
            if (!ignoreManufacturer) {
                ConnectionManager.getInstance().scanAndConnect(lockCode, codeConnectEvents, background);
            } else {
                ConnectionManager.getInstance().connectRemote(lockCode, codeConnectEvents);
            }
        }
    }

    private boolean isConnectedToThisLock() {
        return ConnectionManager.getInstance().getConnectedDevice() != null
                && ConnectionManager.getInstance().getConnectedDevice().getManufactureData().equalsIgnoreCase(lockCode);
    }

    public LockCommand forceConnect() {
        forceConnect = true;
        return this;
    }

    /**
     * Reports onError with a null message.
     */
    public void abort() {
        onFailure(null);
    }

    /**
     * The reply to 512 and type 33 messages are handled here and never reach onResponse.
     */
    private void handleResponse(Bundle info) {
        if (isResponseTo512(info)) {
            deviceQueried = true;
            MessageDispatcher.sendDeviceQuery();
        } else if (isMessageType33(info)) {
            updateDebugInfo(info);
            if (deviceQueried) {
                execute();
                deviceQueried = false;
            }
        } else {
            handleCommon(info);
        }
    }

    protected void onResponse(Bundle info) {
    }

    protected abstract void execute();

    long getTimeoutMillis() {
        // 12 000 ms, which is 12 seconds.
        return 1000 * 12;
    }

    /**
     * Used when the device is already known. Devices on the new protocol first get an ack request
     * and leave execute() to the reply path; others run execute() at once.
     */
    private final GattEvents bleEvents = new GattEvents() {
        @Override
        public void onConnected() {
            resetBleIfNeeded();
            if (device.useNewProtocol()) {
                MessageDispatcher.sendAckRequest();
            } else {
                execute();
            }
        }

        @Override
        public void onError(String error) {
            onFailure(error);
        }
    };

    /**
     * Used after scanning or a remote connect by code; it sends only a retry request and leaves
     * execute() to the reply path.
     */
    private final GattEvents codeConnectEvents = new GattEvents() {
        @Override
        public void onConnected() {
            MessageDispatcher.sendRetryRequest();
        }

        @Override
        public void onError(String error) {
            onFailure(error);
        }
    };
}
