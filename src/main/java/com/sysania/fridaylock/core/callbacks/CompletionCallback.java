/*
 * Signals through onComplete that an operation ended, carrying no result.
 */
package com.sysania.fridaylock.core.callbacks;

public interface CompletionCallback {

    void onComplete();
}
