/*
 * Locks or unlocks the lock by sending a single byte, and lets CommandQueue fold repeated toggles
 * for the same lock into the one already queued or running. A merge before start replaces what
 * this command will send; after start the newcomer runs at once, or 351 ms later while a cooldown
 * is on. A type-1 status starts a 266 ms timer that ends the cooldown, while a type-2 status marks
 * the command to finish on the next received data, after which it accepts no more merges.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.message.MessageDispatcher;
import com.sysania.fridaylock.utils.message.RetryableMessage;
import com.sysania.fridaylock.utils.message.constants.StatusCode;

import java.util.Timer;
import java.util.TimerTask;

public class ToggleCommand extends KeyedCommand {
    private final boolean lockMode;
    private boolean startDeferred;
    private boolean delayed;
    private Timer delayTimer;
    private Timer cooldownTimer;
    private boolean cooldown;

    public ToggleCommand(Lock lockDevice, boolean lockMode, ConnectionCallback listener) {
        super(lockDevice, listener);
        this.lockMode = lockMode;
    }

    @Override
    protected void onResponse(Bundle bundle) {
        if (hasStatus(bundle)) {
            if (isMessageType1(bundle)) {
                startDeferred = false;
                startCooldown();
                device.lockStart();
            } else if (isMessageType2(bundle)) {
                startDeferred = true;
                notifyComplete();
            }
        }
    }

    private void notifyComplete() {
        if (callback != null) {
            // A result arriving during cooldown is not reported, as a merged command has since
            // been sent.
            if (!cooldown) {
                callback.onComplete(device);
            }
        }
    }

    final void notifyJammed() {
        if (callback != null) {
            callback.onStateChanged(true);
        }
    }

    @Override
    void onDataReceived(byte[] data) {
        super.onDataReceived(data);
        if (startDeferred) {
            // delayed makes canRun false, so nothing more merges into a finishing command.
            delayed = true;
            complete();
        }
    }

    @Override
    void connectNow() {
        super.connect(false);
    }

    @Override
    protected void execute() {
        started = true;
        if (next != null) {
            // A command merged before start runs instead of this one.
            next.execute();
            updateLatestCommand(next);
        } else {
            // lockMode false sends 1 and true sends 2.
            MessageDispatcher.sendByte(Byte.valueOf(!lockMode ? "1" : "2").byteValue());
            updateLatestCommand(this);
        }
    }

    private void updateLatestCommand(LockCommand command) {
        if (device != null && command instanceof ToggleCommand) {
            device.setLatestCommand(((ToggleCommand) command).lockMode);
        }
    }

    @Override
    protected boolean canRun() {
        return !delayed && !isCancelled();
    }

    @Override
    public boolean tryRun(KeyedCommand command) {
        boolean can = canRun();
        if (can) {
            deferCommand(command);
        }

        return can;
    }

    private void deferCommand(LockCommand command) {
        startDeferred = false;
        if (started) {
            if (cooldown) {
                next = command;
                scheduleDeferred();
            } else {
                runNow(command);
            }
        } else {
            // Before start only the newest merged command is kept; it runs when execute() is
            // called.
            next = command;
        }
    }

    private void runNow(LockCommand command) {
        // cooldown is set here and cleared only by the 266 ms timer from the next type-1 status,
        // so further merges meanwhile go through the 351 ms delay.
        cooldown = true;
        command.execute();
        updateLatestCommand(command);
    }

    private void scheduleDeferred() {
        // Only one delayed run is pending; merges during the 351 ms just replace next, and the
        // last one runs.
        if (delayTimer == null) {
            cancelCooldown();
            if (delayTimer == null) {
                delayTimer = new Timer(true);
            }
            delayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runNow(next);
                    delayTimer = null;
                }
            }, 351L);
        }
    }

    private void cancelCooldown() {
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
            cooldownTimer = null;
        }
    }

    private void resetCooldownTimer() {
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
            cooldownTimer = null;
        }
    }

    private void startCooldown() {
        resetCooldownTimer();
        if (cooldownTimer == null) {
            cooldownTimer = new Timer(true);
        }
        cooldownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cooldown = false;
            }
        }, 266L);
    }

    @Override
    protected RetryableMessage createMessage() {
        return new ResponseListener() {
            @Override
            public void onSend(Bundle bundle) {
                // The reply's EXTRA_STATUS is mapped to a status name, a jam is flagged to the
                // callback, and the command fails with that name.
                String description = StatusCode.nameOf(bundle.getShort("EXTRA_STATUS"));

                if (StatusCode.EVENT_REPORT_JAMMED.ordinal() == bundle.getShort("EXTRA_STATUS")) {
                    ToggleCommand.this.notifyJammed();
                }

                Logger.logError("Lock/Unlock", description);
                ToggleCommand.this.onFailure(description);
            }
        };
    }

    @Override
    long getTimeoutMillis() {
        // CommandQueue fails it after 60000 ms.
        return 20000L;
    }
}
