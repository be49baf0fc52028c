package com.sysania.fridaylock.contracts;

/**
 * Progress display hooks, including error, success, retry and dismiss outcomes.
 */
public interface ProgressCallbacks {

    void showProgress();

    void showMessage(String message);

    void setCancelable(boolean cancelable);

    void hideProgress();

    void showError(String message);

    void showSuccess();

    void onRetry();

    void onDismiss();

}
