package com.sysania.fridaylock.core.callbacks;

/**
 * Called when the registered action runs.
 */
public interface ActionListener {

    void onComplete();
}
