package com.sysania.fridaylock.core.callbacks;

/**
 * Called when the session action has completed.
 */
public interface ActionListener {

    void onComplete();
}
