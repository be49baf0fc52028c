package com.sysania.fridaylock.contracts;

/**
 * Label hooks. The format methods return CharSequence, so styled text can pass through.
 */
public interface LabelCallbacks {

    void onMessage(String message);

    void showText(CharSequence text);

    CharSequence formatText(String text);

    CharSequence formatSuccess(String text);

    CharSequence formatError(String text);

    void showProgress();

    void hideProgress();

    void showError(String message);

    void onComplete();

}
