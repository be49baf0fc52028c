/*
 * Request body that pairs a phone number with a code. Both are fixed in the constructor and sent
 * under their annotated keys.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

/**
 * The final login check: the phone number with the code the user received.
 */
public class CodeModel extends ValidationModel {
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("code")
    private String code;

    public CodeModel(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }
}
