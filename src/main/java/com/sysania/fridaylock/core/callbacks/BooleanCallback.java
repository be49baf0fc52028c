/*
 * Receives a single boolean outcome through its one method, onResult.
 */
package com.sysania.fridaylock.core.callbacks;

public interface BooleanCallback {

    void onResult(boolean result);
}
