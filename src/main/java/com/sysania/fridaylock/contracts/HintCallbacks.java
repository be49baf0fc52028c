package com.sysania.fridaylock.contracts;

/**
 * Hint hooks that set the hint text, show it and hide it.
 */
public interface HintCallbacks {

    void hideHint();

    void setHintText(String message);

    void showHint();

}
