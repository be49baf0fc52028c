package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

/**
 * Refresh request body: the client secret, grant type and refresh token are fixed in the
 * constructor and sent under their annotated snake_case keys.
 */
public class RefreshTokenModel extends ConvertModel {
    @SerializedName("client_secret")
    private String clientSecret;
    @SerializedName("grant_type")
    private String grantType;
    @SerializedName("refresh_token")
    private String refreshToken;

    public RefreshTokenModel(String clientSecret, String grantType, String refreshToken) {
        this.clientSecret = clientSecret;
        this.grantType = grantType;
        this.refreshToken = refreshToken;
    }
}
