/*
 * Base for a device link. connect installs the transport on MessageDispatcher, stores the device,
 * sets a budget of 3 and lets the core service prepare crypto for it. connect does not call
 * connectDevice itself. Subclasses open and cancel the link and call retryConnection on failure.
 * Errors reach errorListener, if one is set.
 */
package com.sysania.fridaylock.core.base;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.callbacks.ResultCallback;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.message.MessageDispatcher;
import com.sysania.fridaylock.utils.message.MessageTransport;

/**
 * Manager responsible for device connection
 */
public abstract class DeviceConnector {

    private static final String tag = "l";
    protected DeviceModel device;
    protected MessageTransport messageHandler;
    protected ResultCallback errorListener;
    protected boolean connected;
    private int retriesLeft;

    public DeviceConnector() {
        // With the budget at 0 before any connect, the first retryConnection drops it to -1 and
        // reports the error at once.
        retriesLeft = 0;
    }

    public void reportError(String message) {
        if (errorListener != null) {
            errorListener.onError(message);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        // The flag is cleared before cancelling, so isConnected is already false while the
        // connection is being torn down.
        connected = false;
        cancelConnection();
        if (messageHandler != null) {
            messageHandler.disconnect();
        }
    }

    public void connect(DeviceModel device) {
        MessageDispatcher.setTransport(messageHandler);
        retriesLeft = 3;
        this.device = device;
        App.getCoreService().prepareDevice(this.device);
    }

    protected void retryConnection() {
        // Starting from 3: the first failure leaves 2 and reconnects, the second leaves 1 and
        // reconnects, and the third leaves 0 and reports unable_to_connect. That gives two
        // reconnects after the first failure.
        --retriesLeft;
        if (retriesLeft > 0) {
            Logger.logError(tag, "Attemps to reconnect left : " + retriesLeft);
            connectDevice();
            return;
        }
        reportError(App.getInstance().getString(R.string.unable_to_connect));
    }

    protected abstract void connectDevice();

    protected abstract void cancelConnection();

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onMessage(String message) {
    }
}
