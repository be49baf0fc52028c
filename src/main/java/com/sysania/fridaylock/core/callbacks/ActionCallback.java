package com.sysania.fridaylock.core.callbacks;

/**
 * Signals completion, registers listeners and runs an action identified by a tag.
 */
public interface ActionCallback {

    void registerForPush();

    void ensureLoggedIn(ActionListener listener);

    void logout(String token, ActionListener listener);
}
