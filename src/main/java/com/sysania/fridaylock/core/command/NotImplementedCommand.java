/*
 * A ToggleCommand whose start is an immediate failure; since CommandQueue arms its timer before
 * connectNow, the queue is busy with a 105000 ms (3 × 35000) timer when the failure fires.
 */
package com.sysania.fridaylock.core.command;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.Lock;

/**
 * Fails with the not-implemented message in place of starting.
 */
public class NotImplementedCommand extends ToggleCommand {

    public NotImplementedCommand(Lock lockDevice, boolean lockMode, ConnectionCallback listener) {
        super(lockDevice, lockMode, listener);
    }

    @Override
    void connectNow() {
        onFailure(App.getInstance().getString(R.string.not_implemented));
    }

    @Override
    long getTimeoutMillis() {
        return 35000L;
    }
}
