package com.sysania.fridaylock.core.callbacks;

/**
 * Session with the server: push registration, login or token refresh, and logout.
 */
public interface ActionCallback {

    void registerForPush();

    void ensureLoggedIn(ActionListener listener);

    void logout(String token, ActionListener listener);
}
