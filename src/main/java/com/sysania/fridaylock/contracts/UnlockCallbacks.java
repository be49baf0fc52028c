package com.sysania.fridaylock.contracts;

/**
 * Firmware update hooks. isActive and isUpdateViewShown are separate queries, and progress is
 * passed as an int.
 */
public interface UnlockCallbacks {

    void showProgress();

    void hideProgress();

    void showFailure(String message);

    void onCheckResult(String versionText);

    void showUpdateView();

    void resetProgress();

    void onUpdateStarted();

    void showStatusMessage(String message);

    void setProgress(int progress);

    void onUpdateFinished();

    boolean isActive();

    void showUpdateError(String message);

    boolean isUpdateViewShown();

    void showRetryOption();

}
