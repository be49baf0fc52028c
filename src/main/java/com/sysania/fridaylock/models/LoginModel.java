/*
 * Request body whose client secret, grant type and public key are fixed in the constructor and
 * sent under their annotated snake_case keys.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

/**
 * Password-grant login: the device's public key stands in for the password.
 */
public class LoginModel extends ConvertModel {
    @SerializedName("client_secret")
    private String clientSecret;
    @SerializedName("grant_type")
    private String grantType;
    @SerializedName("public_key")
    private String publicKey;

    public LoginModel(String clientSecret, String grantType, String publicKey) {
        this.clientSecret = clientSecret;
        this.grantType = grantType;
        this.publicKey = publicKey;
    }
}
