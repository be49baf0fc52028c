package com.sysania.fridaylock.contracts;

/**
 * Setup hooks: progress shown and hidden, an error message, or the setup complete.
 */
public interface ListCallbacks {

    void showError(String message);

    void showProgress();

    void hideProgress();

    void onSetupComplete();

}
