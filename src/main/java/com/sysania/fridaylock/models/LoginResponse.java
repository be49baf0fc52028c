/*
 * Holds the access token, refresh token and lifetime that Gson reads from a token answer. Success
 * depends only on whether an access token came back.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

/**
 * Token answer of /oauth2/token/. expires_in is the token lifetime as the server gives it.
 */
public class LoginResponse extends BaseModel {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    /**
     * An answer without an access token is not a login.
     */
    @Override
    public boolean noErrors() {
        return accessToken != null && !accessToken.isEmpty();
    }

    @Override
    public String getError() {
        // Unlike the other response types, this returns null rather than an empty string.
        return null;
    }
}
