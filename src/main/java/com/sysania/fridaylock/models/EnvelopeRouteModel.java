/*
 * Request body whose fields are fixed in the constructor and have no getters. It exists only to be
 * serialized.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

/**
 * A raw lock message for the server: lock code, lock public key and the Base64 payload.
 */
public class EnvelopeRouteModel extends ConvertModel {
    @SerializedName("lock_code")
    private String lockCode;
    @SerializedName("lock_key")
    private String lockKey;
    @SerializedName("data")
    private String data;

    public EnvelopeRouteModel(String lockCode, String lockKey, String data) {
        this.lockCode = lockCode;
        this.lockKey = lockKey;
        this.data = data;
    }
}
