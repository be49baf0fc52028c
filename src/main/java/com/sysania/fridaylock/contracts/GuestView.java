/*
 * Callbacks a guest-access screen implements: the presenter drives loading, error and completion
 * states through it and reads back the chosen locks and access options.
 */
package com.sysania.fridaylock.contracts;

import com.sysania.fridaylock.models.Lock;

import java.util.ArrayList;

/**
 * Guest access hooks: loading shown and hidden, errors, the update done, and the chosen access
 * options.
 */
public interface GuestView {

    void showRemoveLoading();

    void showLoading();

    void hideLoading();

    void showError(String message);

    void onGuestUpdated();

    ArrayList<Lock> getSelectedLocks();

    boolean isOwnerSelected();

    boolean isNotifyEnabled();

    boolean isUnlimitedSelected();

    boolean isRecurringSelected();

    boolean isRestrictedSelected();

}
