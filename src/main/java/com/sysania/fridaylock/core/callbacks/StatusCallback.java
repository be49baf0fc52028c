/*
 * Reports an outcome in one call as a success flag plus a message.
 */
package com.sysania.fridaylock.core.callbacks;

public interface StatusCallback {

    void onStatus(boolean success, String msg);
}
