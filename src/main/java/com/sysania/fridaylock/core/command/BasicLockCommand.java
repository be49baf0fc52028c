package com.sysania.fridaylock.core.command;

import com.sysania.fridaylock.models.Lock;

/**
 * Command which only connects to the lock and completes
 */
public class BasicLockCommand extends LockCommand {
    public BasicLockCommand(Lock item, ConnectionCallback callback) {
        super(item, callback);
    }

    @Override
    protected void execute() {
        // Completes as soon as execute() is reached, i.e. once connected or once the device info
        // has been applied.
        complete();
    }
}
