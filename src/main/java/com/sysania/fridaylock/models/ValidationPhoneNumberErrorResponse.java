/*
 * Gson target for a phone number validation error body. It maps the error_code, bad_phone_number
 * and error_sending_message keys onto three string fields, and any key missing from the JSON
 * leaves its field null.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

public class ValidationPhoneNumberErrorResponse {
    @SerializedName(value = "error_code")
    private String errorCode;

    @SerializedName(value = "bad_phone_number")
    private String badPhoneNumber;

    @SerializedName(value = "error_sending_message")
    private String errorSendingMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getBadPhoneNumber() {
        return badPhoneNumber;
    }

    public void setBadPhoneNumber(String badPhoneNumber) {
        this.badPhoneNumber = badPhoneNumber;
    }

    public String getErrorSendingMessage() {
        return errorSendingMessage;
    }

    public void setErrorSendingMessage(String errorSendingMessage) {
        this.errorSendingMessage = errorSendingMessage;
    }
}
