/*
 * Drives a BLE connection to a device through a bound BluetoothLeService: the service turns GATT
 * callbacks into Intents, handleAction reacts to each one, and the inner transport sends queued
 * messages one segment at a time. Outgoing bytes are wrapped by Envelope and split by
 * SegmentReader. A message that fits in one segment is written to the command characteristic, and
 * a longer one to the data characteristic. Each acknowledged write triggers the next segment.
 * Incoming notifications are joined by SegmentAssembler and handed to MessageDispatcher. Most
 * service calls are posted to the shared BLE handler, and connection state is shared between the
 * service callbacks and the watchdog in onStart.
 */
package com.sysania.fridaylock.bluetoothlegatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.callbacks.ResultCallback;
import com.sysania.fridaylock.core.base.DeviceConnector;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.message.MessageDispatcher;
import com.sysania.fridaylock.utils.message.MessageTransport;
import com.sysania.fridaylock.utils.message.envelope.Envelope;
import com.sysania.fridaylock.utils.message.segment.SegmentAssembler;
import com.sysania.fridaylock.utils.message.segment.SegmentReader;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The client for making actions against the BLE device.
 */
public class BluetoothLeClient extends DeviceConnector implements ServiceConnection {
    
    private static final String logTag = "a";
    private final Handler uiHandler;
    private BluetoothLeService gattService;
    /**
     * Both are found by discoverServices. writeCharacteristic carries multi-segment messages, and
     * commandCharacteristic, which lives in a separate service, carries single-segment ones.
     * Either may be null if the device lacks it.
     */
    private BluetoothGattCharacteristic writeCharacteristic,commandCharacteristic;
    /**
     * The handler that was installed before this client. Every throwable that is not a
     * DeadObjectException is passed on to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The time of the last connected action, used to tell a quick drop, which is retried, from a
     * later one, which is reported.
     */
    private long connectTime;
    /**
     * Set by cancelConnection and cleared by onPause. While it is set, a connected action starts
     * the onStart watchdog.
     */
    private boolean connectRequested;
    /**
     * Cached so that registerListener always hands the service the same listener instance.
     */
    private BluetoothLeService.IntentListener serviceListener;
    /**
     * Updated on every service action. onStart treats more than 11 s without an action as a dead
     * link.
     */
    private long lastActivityTime;

    public BluetoothLeClient(ResultCallback errorListener) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the process-wide default handler. A DeadObjectException, which Android throws
        // when the bound service's process is gone, causes a rebind instead of a crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Logger.logErrorException(logTag, "uncaughtException: ", throwable);
            if (throwable instanceof DeadObjectException) {
                bindGattService();
            } else {
                defaultHandler.uncaughtException(thread, throwable);
            }
        });

        uiHandler = AppUtils.getBleHandler();
        this.errorListener = errorListener;

        // Transport for the device protocol. Only one SegmentReader is active at a time, and
        // further messages wait in pending until the active one has sent all of its segments.
        messageHandler = new MessageTransport() {

            // Collects notification chunks until a whole message is present.
            private final SegmentAssembler assembler = new SegmentAssembler();
            private final ConcurrentLinkedQueue<SegmentReader> pending = new ConcurrentLinkedQueue<>();
            private SegmentReader currentReader;

            @Override
            public void send(byte[] bytes) {
                sendFlagged(bytes, false);
            }

            @Override
            public void sendFlagged(byte[] bytes, boolean attemptToSendOnce) {
                // A null argument queues nothing and only starts the next queued message if the
                // transport is idle. connect relies on this.
                if (bytes != null)
                    pending.add(new SegmentReader(Envelope.transform(bytes), attemptToSendOnce));
                // A new message starts only when no message is mid-send, so segments of two
                // messages never interleave. For example, while message A still has segments left,
                // sending B only queues it, and B starts after connect acknowledges A's last
                // segment.
                if (currentReader == null || !currentReader.hasNext()) {
                    currentReader = pending.poll();
                    dispatchCurrent();
                }
            }

            private void dispatchCurrent() {
                // A single-segment message goes to the command characteristic. Anything longer
                // goes to the data characteristic, one segment per write.
                if (currentReader.isSingle())
                    writeCommand(currentReader.next());
                else
                    writeData(currentReader.next());
            }

            // Called after each acknowledged write. It sends the next segment of the current
            // message, or it starts the next queued message once the current one is finished.
            @Override
            public void connect() {
                if (currentReader != null && currentReader.hasNext())
                    dispatchCurrent();
                else if (!pending.isEmpty())
                    send(null);
            }

            @Override
            public void receive(byte[] data) {
                // A message may be split across notifications. Dispatch waits until the assembler
                // reports a complete message, which Envelope then unwraps.
                assembler.add(data);
                if (assembler.isComplete()) {
                    MessageDispatcher.receive(Envelope.transform(assembler.drain()));
                }
            }

            @Override
            public void disconnect() {
                // Drops partial input, the message in flight and everything queued, so a new link
                // starts with no leftover data.
                assembler.reset();
                currentReader = null;
                pending.clear();
            }

            @Override
            public void reset() {
                // Forgets the active message without touching the queue, so the next connect or
                // send polls the next queued message.
                currentReader = null;
            }
        };
    }

    /**
     * Reacts to every service event on whatever thread the service called its listener from,
     * including the reconnect timer thread. Every event counts as activity for the watchdog.
     */
    private void handleAction(Intent intent) {
        String action = intent.getAction();
        markActivity();
        if ("com.ciklum.le.ACTION_GATT_CONNECTED".equals(action)) {
            connected = true;
            connectTime = System.currentTimeMillis();
            // The watchdog starts only when cancelConnection requested a connection and onPause
            // has not cleared that request.
            if (connectRequested)
                onStart();
        } else if ("com.ciklum.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            // Looks up the characteristics and writes the notification descriptor. Completion
            // arrives later as the descriptor-wrote action.
            discoverServices();
        } else if ("com.ciklum.le.ACTION_GATT_DESCRIPTOR_WROTE".equals(action)) {
            // A successful descriptor write completes setup and is reported to the listener.
            // Without a listener, the link is recycled.
            if (errorListener != null) {
                errorListener.onSuccess();
            } else {
                retryConnection();
            }
        } else if ("com.ciklum.le.ACTION_GATT_RECONNECT".equals(action)
                || "com.ciklum.le.ACTION_GATT_DISCONNECTED_WITH_ERROR".equals(action)) {
            // Both the service's 12 s setup timer and a disconnect with an error status lead to a
            // fresh connection attempt.
            retryConnection();
        } else if ("com.ciklum.le.ACTION_DATA_AVAILABLE".equals(action)) {
            // A read result clears the active message. For the command characteristic, the wrote
            // action follows immediately and moves the transport on to the next queued message.
            if (messageHandler != null)
                messageHandler.reset();
        } else if ("com.ciklum.le.ACTION_CHARACTERISTIC_WROTE".equals(action)) {
            // A write acknowledgement advances the transport to the next segment or message.
            if (messageHandler != null)
                messageHandler.connect();
        } else if ("com.ciklum.le.ACTION_CHARACTERISTIC_NOTIFY".equals(action)) {
            if (messageHandler != null)
                messageHandler.receive(intent.getByteArrayExtra("com.ciklum.le.EXTRA_DATA_BYTES"));
        } else if ("com.ciklum.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            // A disconnect before any connected action is retried. For example, connected at 10
            // 000 ms and dropped at 11 500 ms gives 1 500 ms, which is not over 2 000, so it is
            // retried. A drop at 13 000 ms would be reported instead.
            if (!connected)
                retryConnection();
            else if (System.currentTimeMillis() - connectTime > 2_000L) //a quick drop is retried, a later one is reported
                reportError(null);
            else
                retryConnection();
        }
    }

    private void markActivity() {
        lastActivityTime = System.currentTimeMillis();
    }

    @Override
    public void onStart() {
        // Re-posts itself every 4 s and stops once connected is false. For example, with the last
        // event at 0 ms, a check at 12 000 ms tests 0 < 1 000, which is true, so the error is
        // reported. A check at 10 000 ms tests 0 < -1 000, which is false, so polling goes on.
        if (lastActivityTime < System.currentTimeMillis() - 11_000L) {
            reportError(null);
        } else {
            uiHandler.postDelayed(() -> {
                if (connected) {
                    onStart();
                }
            }, 4_000L);
        }
    }

    @Override
    protected void connectDevice() {
        // Recycles the link: it closes GATT, drops transport state, and reconnects to the same
        // address 500 ms later. Closing clears the service's device address, so late callbacks
        // from the old link are ignored until the delayed connect sets it again. Without a bound
        // service, the failure is reported.
        if (gattService != null) {
            connected = false;
            gattService.close();
            if (messageHandler != null)
                messageHandler.disconnect();
            uiHandler.postDelayed(() -> gattService.connect(device.getDevice()
                    .getAddress()), 500);
        } else {
            reportError(null);
        }
    }

    private void discoverServices() {

        // The first service UUID is tried first. When it is absent, the second family of UUIDs is
        // used for the notification and write characteristics as well. If neither service exists,
        // the link is recycled.
        BluetoothGattService service = gattService.getService(UUID.fromString("0000fe3f-0000-1000-8000-00805f9b34fb"));
        boolean lightUp = true;
        if (service == null){
            lightUp = false;
            service = gattService.getService(UUID.fromString("e2700001-813a-48e7-bfa3-80c3e8064158"));
            if (service == null){
                Logger.logError(logTag, "Service not found");
                retryConnection();
                return;
            }
        }

        // This is the notification characteristic of the chosen family. Without it no data can
        // arrive, so the link is recycled.
        BluetoothGattCharacteristic oCharacteristic = service.getCharacteristic(UUID.fromString(lightUp
                ? "00000003-0000-1000-8000-00805f9b34fb" : "e2700003-813a-48e7-bfa3-80c3e8064158"));

        if (oCharacteristic == null) {
            Logger.logError(logTag, "Notification Characteristic not found");
            retryConnection();
            return;
        }

        gattService.setCharacteristicNotification(oCharacteristic);

        // descriptor - Enabling notification on that oCharacteristic
        BluetoothGattDescriptor descriptor = oCharacteristic.getDescriptors().get(0);
        // setCharacteristicNotification only enables delivery on this side. Writing the enable
        // value to the characteristic's first descriptor tells the device to send notifications.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The result comes back asynchronously as the descriptor-wrote action, which ends setup.
        gattService.writeDescriptor(descriptor);
        writeCharacteristic = service.getCharacteristic(UUID.fromString(lightUp
                ? "00000002-0000-1000-8000-00805f9b34fb" : "e2700002-813a-48e7-bfa3-80c3e8064158"));
        // A missing write characteristic triggers a retry, but the command characteristic is still
        // looked up below.
        if (writeCharacteristic == null) {
            Logger.logError(logTag, "Write Characteristic not found");
            retryConnection();
        }
        findCommandCharacteristic();
    }

    @Override
    public void onStop() {
        // Queues a fixed five-byte message with attemptToSendOnce set. It goes through the same
        // queue as every other message.
        messageHandler.sendFlagged(new byte[]{0x00, 0x01, 0x42, 0x01, 0x00}, true);

    }

    private void findCommandCharacteristic() {
        BluetoothGattService commandService = gattService.getService(UUID.fromString("00000044-0000-1000-8000-0026BB765291"));
        // If either the service or the characteristic is missing, commandCharacteristic stays null
        // and only an error is logged. Single-segment messages then throw inside writeCommand,
        // which recycles the link.
        commandCharacteristic = commandService == null ? null : commandService.getCharacteristic(UUID.fromString("22db1000-6ea8-4c3a-a391-01a976306528"));
        if (commandCharacteristic == null)
            Logger.logError(logTag, "Write Characteristic not found");
    }

    private void writeCommand(final byte[] value) {
        // Any exception, including one from a null characteristic, recycles the link. The outcome
        // of the write itself arrives later as an action.
        try {
            commandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            commandCharacteristic.setValue(value);
            gattService.writeCharacteristic(commandCharacteristic);
        } catch (Exception exception) {
            retryConnection();
            Logger.logErrorException(logTag, "writeCharacteristic()", exception);
        }
    }

    private void writeData(final byte[] value) {
        // Works like writeCommand, but on the data characteristic used for multi-segment messages.
        try {
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            writeCharacteristic.setValue(value);
            gattService.writeCharacteristic(writeCharacteristic);
        } catch (Exception exception) {
            retryConnection();
            Logger.logErrorException(logTag, "writeCharacteristic()", exception);
        }
    }

    // Code to manage Service lifecycle.
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        // The binder is local, so the service instance is used directly.
        gattService = ((BluetoothLeService.LocalBinder) service).getService();
        // Setup runs on the BLE handler. If initialization fails, the error is reported, and the
        // connect below then returns false because the service has no adapter.
        uiHandler.post(() -> {
            registerListener();
            if (!gattService.initialize()) {
                reportError("Unable to initialize Bluetooth");
            }
            gattService.connect(device.getDevice()
                    .getAddress());
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // The loss of the service is handled like a disconnect of the device connection.
        disconnect();
    }

    private void bindGattService() {
        Intent gattServiceIntent = new Intent(App.getInstance(), BluetoothLeService.class);
        // Binds through the application context. onServiceConnected then finishes the connection.
        App.getInstance().bindService(gattServiceIntent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        connectRequested = false;
    }

    @Override
    protected void cancelConnection() {
        // Marks that a connection was requested and closes the GATT link on the BLE handler. The
        // next connected action then starts the onStart watchdog.
        uiHandler.post(() -> {
            connectRequested = true;
            if (gattService != null) {
                gattService.close();
            }
        });
    }

    @Override
    public void connect(DeviceModel device) {
        // The base class stores the device, and its address is read when the posted connect runs.
        super.connect(device);
        if (gattService != null)
            uiHandler.post(() -> {
                registerListener();
                gattService.connect(this.device.getDevice()
                        .getAddress());
            });
        else
            bindGattService();
    }

    @Override
    public void onResume() {
        // Detaches the listener, so service events stop reaching handleAction until
        // registerListener runs again.
        if (gattService != null)
            gattService.clearListener();
    }

    private BluetoothLeService.IntentListener getServiceListener() {
        if (serviceListener == null)
            serviceListener = this::handleAction;
        return serviceListener;
    }

    public void registerListener() {
        // Does nothing until the service is bound.
        if (gattService != null)
            gattService.setListener(getServiceListener());
    }
}
