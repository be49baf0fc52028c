package com.sysania.fridaylock.contracts;

/**
 * Name update hooks: progress shown and hidden, the name saved, or an error message.
 */
public interface AlertCallbacks {

    void showProgress();

    void hideProgress();

    void onNameUpdated();

    void showError(String message);

}
