package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that holds one code, fixed in the constructor and sent under the key code.
 */
public class InvitationCodeModel extends ValidationModel {
    @SerializedName("code")
    private String code;

    public InvitationCodeModel(String code) {
        this.code = code;
    }
}
