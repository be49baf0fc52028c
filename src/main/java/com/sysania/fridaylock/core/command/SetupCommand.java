/*
 * Registers a new lock: a type-130 reply gets the setup code, a reply to 26 triggers server
 * registration, and a reply to 4 completes setup. After registration stores the returned ids on
 * the device and the crypto manager, a background thread resends the public key every 1.5 s for up
 * to 70 rounds, about 105 s, then fails if setup has not finished. finished is shared between that
 * thread, stop() and onFailure, so only the first failure is reported.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockRegistrationResponse;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.net.ApiClient;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.crypto.CryptoManager;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

public class SetupCommand extends LockCommand {
    private static final String TAG = "p";
    private final ApiClient client;
    private String setupCode;
    private boolean finished;
    private int pollCount;

    public SetupCommand(ApiClient client, ConnectionCallback listener, Lock data) {
        super(data, listener);
        this.client = client;
        setupCode = data.getSetupCode();
    }

    @Override
    void stop() {
        // finished is set at once, so the poll loop exits and later failures are ignored.
        // setActive(false) follows 2 s later.
        handler.postDelayed(() -> setActive(false), 2000L);
        finished = true;
        super.stop();
    }

    @Override
    protected void onResponse(Bundle bundle) {
        if (isMessageType130(bundle)) {
            MessageDispatcher.sendText(setupCode);
        } else if (isResponseTo26(bundle)) {
            sendRegistration();
        } else if (isResponseTo4(bundle)) {
            complete();
            Logger.logError(TAG, "SETUP FINISHED");
        }
    }

    private void reset() {
        setActive(true);
        finished = false;
        pollCount = 0;
        MessageDispatcher.sendHeartbeat();
    }

    private void sendRegistration() {
        // Stores data.getSlot() as the key id and data.getKeyId() as the lock id, then starts
        // polling.
        client.registerLock(device.getLockData().toJson(), new ErrorCallback<LockRegistrationResponse>() {
            @Override
            public void onResponse(LockRegistrationResponse data) {
                device.setKeyId(data.getSlot());
                device.setLockId(data.getKeyId());
                CryptoManager.getInstance().setKeyId(device.getKeyId());

                // The connected device, when there is one, gets the same lock id.
                if (ConnectionManager.getInstance().getConnectedDevice() != null) {
                    ConnectionManager.getInstance().getConnectedDevice().setLockId(data.getKeyId());
                }

                startPolling();
            }
        });
    }

    final void startPolling() {
        new Thread(() -> {
            checkTimeout();

            // Resends the public key every 1.5 s until setup finishes or 70 attempts pass
            while (!finished && pollCount < 70) {
                pollCount++;
                // Rounds still count while disconnected, so the 70-round limit is bounded by time.
                if (ConnectionManager.getInstance().isConnected()) {
                    App.getCoreService().sendPublicKey(device.getLockData().getLockPublicKey());
                }
                SystemClock.sleep(1500L);
            }

            checkTimeout();
        }).start();
    }

    private void checkTimeout() {
        // Fails only when the 70 rounds ran out, not when setup finished first.
        if (pollCount >= 70 && !finished) {
            onFailure(App.getInstance().getString(R.string.error_while_setup));
        }
    }

    @Override
    void onFailure(String message) {
        if (!finished) {
            stop();
            // Reports the lock to the server only if registration already gave it a non-zero lock
            // id.
            updateLockRecord();

            if (callback != null) {
                // A null or empty message falls back to error_while_setup.
                callback.onError(TextUtils.isEmpty(message) ? App.getInstance().getString(R.string.error_while_setup) : message);
            }
        }
    }

    private void updateLockRecord() {
        if (device != null && device.getLockId() != 0) {
            LockUpdateRequest request = new LockUpdateRequest();
            request.setId(device.getLockId());
            App.getCoreService().updateLockWithCode(request, device.getManufactureData());
            App.getSessionService().setProductAdded(true);
        }
    }

    @Override
    protected void execute() {
        // Runs reset() only while inactive, so a repeated execute does not restart the heartbeat
        // or the round count.
        if (!isActive()) {
            reset();
        }
    }
}
