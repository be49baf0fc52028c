/*
 * Hooks for progress display, a Wi-Fi step, completion and error messages.
 */
package com.sysania.fridaylock.contracts;

public interface ChoiceCallbacks {

    void showProgress();

    void showWifiStep();

    void hideProgress();

    void onDone();

    void showError(String message);

}
