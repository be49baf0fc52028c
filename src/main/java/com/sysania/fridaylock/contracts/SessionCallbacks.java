package com.sysania.fridaylock.contracts;

/**
 * Session hooks that store and read the token, check validity and react to expiry.
 */
public interface SessionCallbacks {

    void saveSession(String token);

    boolean isSessionValid();

    void onSessionStart();

    void onSessionEnd();

    String getToken();

    String getUserName();

    void onSessionRefresh();

    void onSessionExpired();

}
