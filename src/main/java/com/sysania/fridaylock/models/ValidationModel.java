/*
 * Records the result of a validation step for observers: setSuccess and setErrorMessage each
 * notify after changing state. noErrors treats a null or whitespace-only message as no error, so "
 * " counts as success.
 */
package com.sysania.fridaylock.models;

public class ValidationModel extends BaseModel {
    private transient String errorMessage = "";
    /**
     * This is a boxed Boolean starting at false, so getSuccess never returns null unless code sets
     * it to null.
     */
    private transient Boolean isSuccess = false;

    public void setSuccess() {
        this.isSuccess = true;
        notifyChange();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Setting a message leaves isSuccess unchanged; errors are read through noErrors and getError.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        notifyChange();
    }

    public Boolean getSuccess() {
        return isSuccess;
    }

    @Override
    public boolean noErrors() {
        return errorMessage == null || errorMessage.trim().equals("");
    }

    @Override
    public String getError() {
        return errorMessage;
    }
}
