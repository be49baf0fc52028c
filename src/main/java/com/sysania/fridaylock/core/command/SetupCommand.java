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

/**
 * Answers the lock's code request with the setup code, registers with the server, then resends the
 * public key until the lock reports setup done.
 */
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
        // finishCommand(false) follows 2 s later.
        handler.postDelayed(() -> finishCommand(false), 2000L);
        finished = true;
        super.stop();
    }

    @Override
    protected void onResponse(Bundle bundle) {
        if (isCodeRequest(bundle)) {
            MessageDispatcher.sendText(setupCode);
        } else if (isRegistrationRequest(bundle)) {
            sendRegistration();
        } else if (isSetupDone(bundle)) {
            complete();
            Logger.logError(TAG, "SETUP FINISHED");
        }
    }

    private void reset() {
        // Clears finished and pollCount before the heartbeat so a new polling run gets its full 70
        // attempts.
        finishCommand(true);
        finished = false;
        pollCount = 0;
        MessageDispatcher.sendHeartbeat();
    }

    private void sendRegistration() {
        client.addLock2(lockDevice.getLockData().toJson(), new BaseCommand.ApiCallback<LockRegistrationResponse>() {
            @Override
            public void onSuccess(LockRegistrationResponse data) {
                // The server's slot becomes the key id, and its key id becomes the lock id. The
                // crypto manager then uses the new key id.
                lockDevice.setKeyId(data.getSlot());
                lockDevice.setLockId(data.getKeyId());
                CryptoManager.getInstance().setKeyId(lockDevice.getKeyId());

                if (ConnectionManager.gattConnection().getConnectedLock() != null) {
                    ConnectionManager.gattConnection().getConnectedLock().setLockId(data.getKeyId());
                }

                startPolling();
            }
        });
    }

    final void startPolling() {
        // Runs on its own thread because it sleeps up to 70 × 1.5 s = 105 s.
        new Thread(() -> {
            // Fails at once if an earlier run already used all 70 attempts.
            checkTimeout();

            // Resends the public key every 1.5 s until setup finishes or 70 attempts pass
            while (!finished && pollCount < 70) {
                pollCount++;
                // Attempts are still counted while disconnected.
                if (ConnectionManager.gattConnection().isConnected()) {
                    App.getCoreService().sendPublicKey(lockDevice.getLockData().getLockPublicKey());
                }
                SystemClock.sleep(1500L);
            }

            checkTimeout();
        }).start();
    }

    private void checkTimeout() {
        if (pollCount >= 70 && !finished) {
            onFailure(App.getInstance().getString(R.string.error_while_setup));
        }
    }

    @Override
    void onFailure(String message) {
        // Only the first failure is reported, because stop() sets finished.
        if (!finished) {
            stop();
            updateLockRecord();

            if (listener != null) {
                // A null or empty message is replaced by the generic setup error.
                listener.onFailure(TextUtils.isEmpty(message) ? App.getInstance().getString(R.string.error_while_setup) : message);
            }
        }
    }

    private void updateLockRecord() {
        // The record is updated only once the server has assigned a non-zero lock id.
        if (lockDevice != null && lockDevice.getLockId() != 0) {
            LockUpdateRequest request = new LockUpdateRequest();
            request.setId(lockDevice.getLockId());
            App.getCoreService().updateLock(request, lockDevice.getManufactureData());
            App.getSessionService().setProductAdded(true);
        }
    }

    @Override
    protected void execute() {
        if (!isFinished()) {
            reset();
        }
    }
}
