package com.sysania.fridaylock.contracts;

/**
 * Wait indicator hooks, including a message and a timeout notification.
 */
public interface WaitCallbacks {

    void showWait();

    void setWaitMessage(String message);

    void onWaitTimeout();

    void hideWait();

}
