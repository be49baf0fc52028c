package com.sysania.fridaylock.contracts;

/**
 * Alert hooks for the message, show, dismiss and the confirm action.
 */
public interface AlertCallbacks {

    void onAlertConfirm();

    void showAlert();

    void dismissAlert();

    void setAlertMessage(String message);

}
