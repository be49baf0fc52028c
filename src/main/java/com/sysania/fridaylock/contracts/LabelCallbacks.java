package com.sysania.fridaylock.contracts;

/**
 * Label hooks. The getters and formatLabel return CharSequence, so styled text can pass through.
 */
public interface LabelCallbacks {

    void clearLabel();

    void onLabelStart();

    void showLabelError(String property);

    void onLabelChanged();

    void setLabelKey(String error);

    void setLabel(CharSequence label);

    CharSequence getLabelHint(String error);

    CharSequence getLabelText(String error);

    CharSequence formatLabel(String message);

}
