/*
 * Provides the shared base of every lock command: the reply listener it registers with
 * MessageDispatcher, the device and callback it reports to, a Handler on the one worker Looper
 * that all commands share, and the reply-type tests used to route incoming Bundles. register()
 * adds the listener and stop() removes it. cancel() removes it and also marks the command
 * cancelled. Failures pass through onFailure, which cancels before calling onError, so later
 * replies are no longer heard. setupMode and factoryMode are static, so setting them on one
 * command affects every command.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.callbacks.ConvertCallback;
import com.sysania.fridaylock.models.ConvertModel;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.message.MessageDispatcher;
import com.sysania.fridaylock.utils.message.RetryableMessage;
import com.sysania.fridaylock.utils.message.constants.StatusCode;

/**
 * Root abstract class for commands which specifies structure of messaging callback
 */
abstract class CommandBase {
    private static final String TAG = "a";
    /**
     * One worker thread for all commands; each command posts through its own Handler on it.
     */
    private static final Looper LOOPER = AppUtils.createHandlerThread().getLooper();


    /**
     * Listener registered with MessageDispatcher; while it is null, register and stop do nothing.
     */
    RetryableMessage message;
    DeviceModel device;
    ConnectionCallback callback;
    /**
     * Each command has its own Handler, so LockCommand.cancelTimeout clears only this command's
     * posted actions, even though all commands run on the one thread.
     */
    protected Handler handler = new Handler(LOOPER);

    /**
     * Static: it is set through any instance and read by every command, including MessageCallback
     * when it names a privilege failure.
     */
    private static boolean setupMode;
    private static boolean factoryMode;
    /**
     * Only cancel() sets this, and nothing here clears it; stop() leaves it unchanged.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    void register() {
        if (message != null) {
            MessageDispatcher.addListener(message);
        }
    }

    void cancel() {
        cancelled = true;
        stop();
    }

    /**
     * Stops listening without marking the command cancelled, so it can be started again.
     */
    void stop() {
        if (message != null) {
            MessageDispatcher.removeListener(message);
        }
    }

    /**
     * Cancels first so no later reply reaches this command. The callback is cleared after one
     * onError, so repeated failures report only once. Commands override it to handle failures
     * their own way.
     */
    void onFailure(String error) {
        cancel();
        if (callback != null) {
            callback.onError(error);
            callback = null;
        }
    }

    boolean hasStatus(Bundle data) {
        return data.containsKey("EXTRA_STATUS");
    }

    /**
     * Each test reads a short with a default of -1, so a Bundle that lacks the key matches none of
     * these numbers. The EXTRA_MESSAGE_TYPE tests check the kind of message, and the
     * EXTRA_RESPONSE_TO tests check which request a reply answers.
     */
    boolean isMessageType132(Bundle data) {
        return data.getShort("EXTRA_MESSAGE_TYPE", (short) -1) == 132;
    }

    boolean isMessageType39(Bundle data) {
        return data.getShort("EXTRA_MESSAGE_TYPE", (short) -1) == 39;
    }

    boolean isMessageType33(Bundle data) {
        return data.getShort("EXTRA_MESSAGE_TYPE", (short) -1) == 33;
    }

    boolean isResponseTo266(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 0x10a;
    }

    boolean isMessageType267(Bundle data) {
        return data.getShort("EXTRA_MESSAGE_TYPE", (short) -1) == 267;
    }

    boolean isMessageType271(Bundle data) {
        return data.getShort("EXTRA_MESSAGE_TYPE", (short) -1) == 271;
    }

    boolean isMessageType37(Bundle data) {
        return data.getShort("EXTRA_MESSAGE_TYPE", (short) -1) == 37;
    }

    boolean isResponseTo133(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 133;
    }

    boolean isMessageType128(Bundle data) {
        return data.getShort("EXTRA_MESSAGE_TYPE", (short) -1) == 128;
    }

    boolean isResponseTo13(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 13;
    }

    boolean isResponseTo258(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 258;
    }

    boolean isMessageType2(Bundle data) {
        return data.getShort("EXTRA_MESSAGE_TYPE", (short) -1) == 2;
    }

    boolean isResponseTo28(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 28;
    }

    boolean isResponseTo12(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 0xc;
    }

    boolean isResponseTo256(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 256;
    }

    boolean isResponseTo257(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 257;
    }

    boolean isResponseTo259(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 259;
    }

    boolean isResponseTo260(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 260;
    }

    boolean isResponseTo261(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 261;
    }

    boolean isResponseTo512(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 512;
    }

    boolean isMessageType265(Bundle data) {
        return data.getShort("EXTRA_MESSAGE_TYPE", (short) -1) == 265;
    }

    boolean isMessageType1(Bundle data) {
        return data.getShort("EXTRA_MESSAGE_TYPE", (short) -1) == 1;
    }

    boolean isResponseTo9(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 0x09;
    }

    boolean isMessageType130(Bundle data) {
        return data.getShort("EXTRA_MESSAGE_TYPE", (short) -1) == 130;
    }

    boolean isResponseTo26(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 26;
    }

    boolean isResponseTo4(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 4;
    }

    boolean isResponseTo5(Bundle data) {
        return data.getShort("EXTRA_RESPONSE_TO", (short) -1) == 5;
    }

    public boolean isSetupMode() {
        return setupMode;
    }

    public boolean isFactoryMode() {
        return factoryMode;
    }

    /**
     * Writes the static field, so the value also holds for commands created later.
     */
    void setSetupMode(boolean setupMode) {
        CommandBase.setupMode = setupMode;
    }

    void setFactoryMode(boolean factoryMode) {
        CommandBase.factoryMode = factoryMode;
    }


    /**
     * Converter callback whose error path fails the owning command first and then logs; subclasses
     * supply only the success path.
     */
    abstract class ErrorCallback<T extends ConvertModel> implements ConvertCallback<T> {
        @Override
        public void onError(String error) {
            onFailure(error);
            Logger.logError(TAG, error);
        }
    }

    abstract class MessageCallback extends RetryableMessage {
        /**
         * The status short is turned into a name. In setup mode, a status equal to the ordinal of
         * the privilege-exceeded code is instead shown as the device-not-in-setup-mode text before
         * the command fails.
         */
        @Override
        public void onSend(Bundle info) {
            String error = StatusCode.nameOf(info.getShort("EXTRA_STATUS"));
            if (setupMode && StatusCode.COMMAND_RESPONSE_EXCEEDS_PRIVILEGES.ordinal() == info.getShort("EXTRA_STATUS")) {
                error = App.getInstance().getString(R.string.device_not_in_setup_mode);
            }
            Logger.logError(TAG, error);
            onFailure(error);
        }

        @Override
        public void onReceive(byte[] data) {
            // Raw bytes from the lock are passed to the core service; LockCommand's
            // ResponseListener overrides this to route them through onDataReceived.
            App.getCoreService().sendData(data);
        }
    }
}
