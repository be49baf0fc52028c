/*
 * Sends the lock's public key through the core service, then completes once 3600 ms pass with no
 * incoming data; each received packet restarts that wait, and a failure cancels it so complete()
 * cannot fire afterwards.
 */
package com.sysania.fridaylock.core.command;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.Lock;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshCommand extends LockCommand {
    private Timer refreshTimer;

    public RefreshCommand(Lock lockDevice, ConnectionCallback listener) {
        super(lockDevice, listener);
    }

    @Override
    void onDataReceived(byte[] data) {
        super.onDataReceived(data);
        scheduleRefresh(3600L);
    }

    private void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    void onFailure(String message) {
        cancelRefresh();
        super.onFailure(message);
    }

    private void scheduleRefresh(long millis) {
        cancelRefresh();
        // Always true after cancelRefresh, since a cancelled Timer cannot schedule again and must
        // be replaced.
        if (refreshTimer == null) {
            refreshTimer = new Timer(true);
        }
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread.
                complete();
            }
        }, millis);
    }

    @Override
    protected void execute() {
        App.getCoreService().sendPublicKey(device.getLockData().getLockPublicKey());
        scheduleRefresh(3600L);
    }

    @Override
    long getTimeoutMillis() {
        return 15000L;
    }
}
