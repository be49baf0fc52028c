package com.sysania.fridaylock.contracts;

/**
 * Progress display hooks, including error messages and the code check outcomes.
 */
public interface ProgressCallbacks {

    void hideProgress();

    void showNamesMissing(boolean namesMissing);

    void onProfileSaved();

    void showProgress();

    void clearError();

    void showError(String message);

    void showVerifying();

    void showCodeError(String message);

}
