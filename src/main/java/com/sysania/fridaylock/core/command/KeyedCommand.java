/*
 * Base for commands CommandQueue can merge: equality means the same concrete class and lockCode,
 * and tryRun lets an equal queued or running command take in a newcomer, returning true when it
 * does.
 */
package com.sysania.fridaylock.core.command;

import com.sysania.fridaylock.models.Lock;

abstract class KeyedCommand extends LockCommand {
    LockCommand next;
    boolean started;

    KeyedCommand(Lock lockDevice, ConnectionCallback listener) {
        super(lockDevice, listener);
    }

    @Override
    public boolean equals(Object object) {
        return object != null
                && object instanceof KeyedCommand
                && lockCode.equals(((KeyedCommand) object).lockCode)
                && getClass().equals(object.getClass());
    }

    abstract boolean tryRun(KeyedCommand command);

    protected boolean canRun() {
        return true;
    }
}
