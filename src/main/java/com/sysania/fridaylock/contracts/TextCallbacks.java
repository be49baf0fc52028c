package com.sysania.fridaylock.contracts;

/**
 * Text field hooks to read, set, clear and focus the text, and to report a change.
 */
public interface TextCallbacks {

    String getText();

    void setText(String text);

    void clearText();

    void onTextChanged();

    void focusText();

}
