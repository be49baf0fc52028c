/*
 * Abstract base for a message listener: three callbacks receive replies, failures and raw frames,
 * while a retry counter and three public flags carry state between calls of the dispatcher. The
 * retry count only ever goes up, and isExhausted turns true once countRetry has run three times.
 */
package com.sysania.fridaylock.utils.message;

import android.os.Bundle;

/**
 * A listener registered with MessageDispatcher. The public flags hold the per-listener state of
 * the status handling in MessageDispatcher.notifyListeners: wrong challenge answered once, expired
 * message retried, sequence number adopted.
 */
public abstract class RetryableMessage {
    private static final int MAX_RETRIES = 3;

    public boolean acknowledged;
    public boolean sent;
    public boolean finished;
    private int retries;

    /**
     * True from the third countRetry on: counts 0, 1 and 2 give false, 3 and above give true.
     * Nothing here resets the counter, so an exhausted instance stays exhausted.
     */
    public boolean isExhausted() {
        return retries >= MAX_RETRIES;
    }

    public void countRetry() {
        retries++;
    }

    /**
     * A parsed message whose status counts as success.
     */
    public abstract void onReply(Bundle info);

    /**
     * A parsed message whose status is a failure.
     */
    public abstract void onSend(Bundle info);

    /**
     * A raw frame from the lock that is meant for the server.
     */
    public abstract void onReceive(byte[] data);
}
