package com.sysania.fridaylock.contracts;

public interface ChoiceCallbacks {

    void onChoiceStart();

    void onChoiceCancel();

    void onChoiceConfirm();

    void onChoiceSelected(String value);

    void onChoiceReset();

}
