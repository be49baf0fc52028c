package com.sysania.fridaylock.core.callbacks;

/**
 * Signals completion, registers listeners and runs an action identified by a tag.
 */
public interface ActionCallback {

    void onComplete();

    void addListener(ActionListener listener);

    void runAction(String tag, ActionListener listener);
}
