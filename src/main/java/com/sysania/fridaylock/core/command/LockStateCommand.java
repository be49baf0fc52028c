/*
 * Reads whether the lock is open: execute() sends a session close, and the type 39 state reply
 * sets the device's latest command and then completes.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

/**
 * Command which queries the lock's state
 */
public class LockStateCommand extends LockCommand {

    public LockStateCommand(Lock item, ConnectionCallback callback) {
        super(item, callback);
    }

    @Override
    protected void onResponse(Bundle info) {
        if (isMessageType39(info)) {
            // Bit 0 clear means locked: a state of 0x02 gives locked and latest command false,
            // while 0x03 gives unlocked and true.
            byte state = info.getByte("EXTRA_LOCK_STATE_CURRENT");
            boolean locked = (state & 0x01) == 0;
            device.setLatestCommand(!locked);
            if (callback != null) {
                callback.onUpdated(device);
            }
            complete();
        }
    }

    @Override
    void connectNow() {
        super.connect(false);
    }

    @Override
    protected void execute() {
        MessageDispatcher.sendSessionClose();
    }
}
