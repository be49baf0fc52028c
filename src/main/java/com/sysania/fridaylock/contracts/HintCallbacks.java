package com.sysania.fridaylock.contracts;

/**
 * Time zone update hooks: progress hidden, an error message, or the update done.
 */
public interface HintCallbacks {

    void hideProgress();

    void showError(String message);

    void onTimeZoneUpdated();

}
