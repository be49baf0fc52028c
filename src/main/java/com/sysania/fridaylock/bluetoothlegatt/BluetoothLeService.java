/*
 * Owns one BluetoothGatt link and turns its callbacks into Intents that are passed straight to a
 * single in-process listener, not sent as system broadcasts. Callbacks are ignored unless they
 * come from the address given to connect. A 12 s timer guards setup: it starts on connect and
 * restarts on the connected state and on service discovery. A successful descriptor write or a
 * disconnect cancels it, and otherwise it emits the reconnect action. Reads and writes are retried
 * briefly because the GATT object refuses a new request while another is pending.
 */
package com.sysania.fridaylock.bluetoothlegatt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.utils.DiscoverTimeLogger;
import com.sysania.fridaylock.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * A service that communicates with the BLE device thru the Android BLE API.
 */
public class BluetoothLeService extends Service {

    private static final String logTag = "BluetoothLeService";
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Set by connect and cleared by close. Callbacks from any other device are dropped, and after
     * close all callbacks are dropped.
     */
    private String deviceAddress;
    /**
     * There is only one listener. While it is null, events are dropped silently.
     */
    private IntentListener listener;
    /**
     * A daemon timer, so it does not keep the process alive. Its task runs on the timer's own
     * thread.
     */
    private Timer reconnectTimer;
    /**
     * The time the connected state was last seen, used for the discovery-time log and the
     * stale-setup check.
     */
    private long connectTime;
    /**
     * Set on the connected state and cleared by the next scheduleReconnect, by discovery or by a
     * disconnect.
     */
    private boolean connecting;
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            // equals(null) is false, so after close every callback is ignored.
            if (!device.getAddress().equals(deviceAddress))
                return;

            Logger.logError(logTag, "Status - " + status + " new state - " + stateName(newState));

            // A failure to start discovery is swallowed, and the timer armed next then emits a
            // reconnect action after 12 s. Because connectTime was just set, scheduleReconnect
            // sees an elapsed time near 0 and only restarts the timer.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast("com.ciklum.le.ACTION_GATT_CONNECTED");
                connectTime = System.currentTimeMillis();
                connecting = true;
                try {
                    bluetoothGatt.discoverServices();
                } catch (Exception ignored) {
                }
                scheduleReconnect();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connecting = false;
                // A disconnect ends setup, so the pending reconnect action is dropped. The client
                // decides from the disconnect action whether to retry.
                cancelReconnectTimer();
                // 19 is the status of a disconnect requested by the remote device
                if (status == BluetoothGatt.GATT_SUCCESS || status == 19)
                    broadcast("com.ciklum.le.ACTION_GATT_DISCONNECTED");
                else broadcast("com.ciklum.le.ACTION_GATT_DISCONNECTED_WITH_ERROR");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On success, the time since connection is logged and the timer restarts, now waiting
            // for the descriptor write. A failed discovery is only logged, and the earlier timer
            // still fires.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connecting = false;
                reportStaleConnection();
                scheduleReconnect();
                broadcast("com.ciklum.le.ACTION_GATT_SERVICES_DISCOVERED");
            } else {
                Logger.logWarning(logTag, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A successful descriptor write is the last setup step, so the timer is cancelled and
            // no reconnect follows.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                cancelReconnectTimer();
                broadcast("com.ciklum.le.ACTION_GATT_DESCRIPTOR_WROTE");
            } else {
                Logger.logWarning(logTag, "onDescriptorWrite received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every successful read is reported with its value. A read of the command
            // characteristic is the follow-up to a write in onCharacteristicWrite, so it is also
            // reported as a completed write.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastCharacteristic("com.ciklum.le.ACTION_DATA_AVAILABLE", characteristic);

                if ("22db1000-6ea8-4c3a-a391-01a976306528".equalsIgnoreCase(characteristic.getUuid()
                        .toString())) {
                    broadcastCharacteristic("com.ciklum.le.ACTION_CHARACTERISTIC_WROTE", characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A write to the command characteristic is acknowledged only after its value has been
            // read back. Other writes are acknowledged at once, and failed writes produce no
            // action.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if ("22db1000-6ea8-4c3a-a391-01a976306528".equalsIgnoreCase(characteristic.getUuid()
                        .toString())) {
                    readCharacteristic(characteristic);
                } else {
                    broadcastCharacteristic("com.ciklum.le.ACTION_CHARACTERISTIC_WROTE", characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notification values are forwarded as they are; reassembly happens in the listener.
            broadcastCharacteristic("com.ciklum.le.ACTION_CHARACTERISTIC_NOTIFY", characteristic);
        }

        private String stateName(int newState) {
            // Any state other than connected or disconnected is logged as an empty string.
            String state = "";
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    state = "CONNECTED";
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    state = "DISCONNECTED";
                    break;
            }
            return state;
        }

    };

    /**
     * Does nothing when no timer is armed, so it can be called repeatedly.
     */
    private void cancelReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }

    /**
     * For example, connected at 0 ms and still marked as connecting at 13 000 ms gives 13 000 > 12
     * 000, so the slow setup time is logged before the timer restarts. Any earlier timer is
     * cancelled, so at most one reconnect action is pending.
     */
    private void scheduleReconnect() {
        if (connecting) {
            if (System.currentTimeMillis() - connectTime > 12000L)
                reportStaleConnection();
        }
        connecting = false;
        cancelReconnectTimer();
        reconnectTimer = new Timer(true);
        // If scheduling throws, the exception is swallowed and no reconnect action will come from
        // this timer.
        try {
            reconnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    broadcast("com.ciklum.le.ACTION_GATT_RECONNECT");
                }
            }, 12000L);
        } catch (Exception exception) {
        }
    }

    private void reportStaleConnection() {
        // Logs the time from the connected state to now for the current GATT object.
        DiscoverTimeLogger.logDiscoverTime(bluetoothGatt, System.currentTimeMillis() - connectTime);
    }

    private void broadcast(String action) {
        dispatch(new Intent(action));
    }

    /**
     * The listener runs synchronously on the calling thread, which is either a GATT callback
     * thread or the reconnect timer thread.
     */
    private void dispatch(Intent intent) {
        if (listener != null) {
            listener.onIntent(intent);
        }
    }

    private void broadcastCharacteristic(final String action,
                                         final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        final byte[] data = characteristic.getValue();
        // The extra is left out for a null or empty value, so a listener reading it gets null.
        if (data != null && data.length > 0) {
            intent.putExtra("com.ciklum.le.EXTRA_DATA_BYTES", data);
        }
        dispatch(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, BluetoothGatt.close() must be called
        // such that resources are cleaned up properly.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must succeed before connect, read, write or notification calls have any effect. Each of
     * those checks the adapter and returns early without one.
     */
    public boolean initialize() {
        initBluetoothAdapter();
        if (bluetoothAdapter == null) {
            Logger.logError(logTag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    private void initBluetoothAdapter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns true once a connection attempt has started, even if connectGatt threw. In that case
     * the timer still emits a reconnect action after 12 s.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Logger.logWarning(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Stored before the lookup so that the first callbacks already match.
        deviceAddress = address;
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.logWarning(logTag, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.

        try {
            // connect() is called again on the new object, and exceptions from either call are
            // swallowed.
            bluetoothGatt = device.connectGatt(this, false, gattCallback);
            bluetoothGatt.connect();
        } catch (Exception exception) {
        }
        // Arms the setup timer for this attempt.
        scheduleReconnect();
        return true;
    }

    public void close() {
        // Cleared first so that callbacks arriving during or after closing are ignored.
        deviceAddress = null;
        cancelReconnectTimer();
        if (bluetoothGatt == null) {
            return;
        }
        try {
            bluetoothGatt.close();
        } catch (Exception ignored) {
        }
        bluetoothGatt = null;
    }

    public boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.logWarning(logTag, "BluetoothAdapter not initialized");
            return false;
        }

        // High priority is requested only on API 21 and later, where requestConnectionPriority
        // exists, and only when ConnectionManager enables it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ConnectionManager.getInstance().isHighPriorityEnabled())
            bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

        // Makes up to 60 attempts 4 ms apart, which blocks the caller for about 240 ms at most
        // before returning false.
        int attempts = 60;
        while (attempts > 0) {
            if (bluetoothGatt.writeCharacteristic(characteristic))
                return true;
            attempts--;
            SystemClock.sleep(4);
        }
        return false;
    }

    public boolean readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.logWarning(logTag, "BluetoothAdapter not initialized");
            return false;
        }
        // Uses the same retry loop as writeCharacteristic. The write callback calls this to read
        // back the command characteristic.
        int attempts = 60;
        while (attempts > 0) {
            if (bluetoothGatt.readCharacteristic(characteristic))
                return true;
            attempts--;
            SystemClock.sleep(4);
        }
        return false;
    }

    public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.logWarning(logTag, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
    }

    public BluetoothGattService getService(UUID serviceUUID) {
        // Returns null before connect or after close, which the client treats as a missing
        // service.
        if (bluetoothGatt == null)
            return null;
        return bluetoothGatt.getService(serviceUUID);
    }

    public void writeDescriptor(final BluetoothGattDescriptor descriptor) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.logWarning(logTag, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.writeDescriptor(descriptor);
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setListener(IntentListener listener) {
        this.listener = listener;
    }

    /**
     * An in-process callback used instead of system broadcasts. Each Intent carries an action and,
     * for characteristic events, optional data bytes.
     */
    interface IntentListener {
        void onIntent(Intent intent);
    }

    /**
     * Gives clients in the same process direct access to this service.
     */
    class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }
}
