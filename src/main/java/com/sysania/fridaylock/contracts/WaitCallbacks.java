package com.sysania.fridaylock.contracts;

/**
 * Invitation transfer hooks: progress, an error message and the transfer done.
 */
public interface WaitCallbacks {

    void showProgress();

    void hideProgress();

    void showError(String message);

    void onInvitationTransferred();

}
