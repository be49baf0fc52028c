package com.sysania.fridaylock.contracts;

/**
 * Phone entry hooks to read the phone text, show or hide loading, and report the outcome.
 */
public interface TextCallbacks {

    String getPhoneText();

    void showLoading();

    void hideLoading();

    void onPhoneAccepted();

    void showError(String message);

}
