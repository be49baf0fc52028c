package com.sysania.fridaylock.contracts;

/**
 * Unlock flow hooks. isUnlockEnabled and isUnlockReady are separate queries, and progress is
 * passed as an int.
 */
public interface UnlockCallbacks {

    void onUnlockStart();

    void onUnlockCancel();

    void onUnlockRetry();

    void onUnlockSuccess();

    void onUnlockFailed();

    void onUnlockDone();

    void setUnlockCode(String code);

    void setUnlockProgress(int progress);

    void showUnlockMessage(String message);

    void showUnlockError(String error);

    void setUnlockHint(String hint);

    boolean isUnlockEnabled();

    boolean isUnlockReady();

    void resetUnlock();

}
