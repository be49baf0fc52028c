package com.sysania.fridaylock.contracts;

/**
 * Form hooks. setFormError names the field in error by a string.
 */
public interface FormCallbacks {

    void onFormStart();

    boolean isFormValid();

    void clearFormErrors();

    void setFormError(String field);

}
