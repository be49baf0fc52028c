/*
 * Sends a request as a chain of short values, one per acknowledged step. Subclasses start the
 * chain with startAtStep2 or startAtStep4, and each type 1 reply to 5 advances the step counter.
 * Odd steps send the next value. Even steps end the chain with a session close on app versions
 * above 91, or with complete() otherwise. Any type 39 message completes the command.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

/**
 * Subclass when a command has to be sent as a sequence of steps
 */
public abstract class StepCommand extends LockCommand {
    private short step = 0;

    protected StepCommand(Lock item, ConnectionCallback callback) {
        super(item, callback);
    }

    /**
     * Trace from startAtStep2: send 1; reply, step 3, send 4; reply, step 4, close. From
     * startAtStep4: send 2; reply, step 5, send 3; reply, step 6, close. Once the step is 7, every
     * further reply closes.
     */
    @Override
    protected void onResponse(Bundle info) {
        if (isMessageType1(info) && isResponseTo5(info)) {
            if (step < 7) {
                step++;
                if (step % 2 != 0) {
                    sendStep();
                } else {
                    closeOrComplete();
                }
            } else {
                closeOrComplete();
            }
        }
        if (isMessageType39(info)) {
            complete();
        }
    }

    private void closeOrComplete() {
        if (device.getAppVersion() > 91) {
            MessageDispatcher.sendSessionClose();
        } else {
            complete();
        }
    }

    private void sendStep() {
        // Registers the listener again before each step.
        register();
        switch (step) {
            case 0:
            case 1:
                break;
            case 2:
                MessageDispatcher.sendShort((short) 1);
                break;
            case 3:
                MessageDispatcher.sendShort((short) 4);
                break;
            case 4:
                MessageDispatcher.sendShort((short) 2);
                break;
            case 5:
                MessageDispatcher.sendShort((short) 3);
                break;
            // Reached here only at step 7, which sends 7.
            default:
                MessageDispatcher.sendShort((short) 7);
                break;
        }
    }

    protected void startAtStep2() {
        step = 2;
        sendStep();
    }

    protected void startAtStep4() {
        step = 4;
        sendStep();
    }
}
