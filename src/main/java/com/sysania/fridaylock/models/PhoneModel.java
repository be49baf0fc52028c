/*
 * Pairs a phone number with a boolean, named phone_number and send_code in JSON through
 * SerializedName. The only constructor sets both, and setters can replace them.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public class PhoneModel extends ValidationModel {

    @SerializedName(value = "phone_number")
    private String phoneNumber;
    @SerializedName(value = "send_code")
    private boolean sendCode;

    public PhoneModel(String phoneNumber, boolean sendCode) {
        this.phoneNumber = phoneNumber;
        this.sendCode = sendCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isSendCode() {
        return sendCode;
    }

    public void setSendCode(boolean sendCode) {
        this.sendCode = sendCode;
    }
}
