/*
 * Asks the lock to retry until a type-132 reply carries a non-zero EXTRA_TIMESTAMP, then
 * completes; a zero timestamp schedules another request 1500 ms later.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

public class ResponseCommand extends LockCommand {

    public ResponseCommand(Lock lockDevice, ConnectionCallback listener) {
        super(lockDevice, listener);
    }

    @Override
    protected void handleCommon(Bundle bundle) {
        // In place of the common handling, whose execute() on every 132 would poll without pause.
        if (isMessageType132(bundle)) {
            applyDeviceInfo(bundle);
            if (bundle.getInt("EXTRA_TIMESTAMP") != 0) {
                complete();
            } else {
                handler.postDelayed(this::execute, 1500L);
            }
        }
        // Forwards every bundle to onResponse, so this replaces the common path instead of
        // chaining to it.
        super.onResponse(bundle);
    }

    @Override
    void connectNow() {
        super.connect(false);
    }

    @Override
    protected void execute() {
        MessageDispatcher.sendRetryRequest();
    }
}
