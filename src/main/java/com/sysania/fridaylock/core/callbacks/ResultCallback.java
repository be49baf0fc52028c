/*
 * Reports an outcome as success without data, or an error with a reason.
 */
package com.sysania.fridaylock.core.callbacks;

public interface ResultCallback {

    void onSuccess();

    void onError(String reason);
}
