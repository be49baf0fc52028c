package com.sysania.fridaylock.contracts;

/**
 * Lock naming hooks that read the two names, check them and report the update.
 */
public interface SessionCallbacks {

    boolean hasEmptyFields();

    void hideKeyboard();

    void showProgress();

    void hideProgress();

    void showError(String message);

    void onLockUpdated();

    String getPlaceName();

    String getLockName();

}
