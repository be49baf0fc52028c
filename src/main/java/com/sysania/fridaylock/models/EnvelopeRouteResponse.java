/*
 * Response filled by deserialization. noErrors is always true and getError is always empty, so
 * callers never flag this body itself as a failure.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

/**
 * One relayed lock message: the lock code it belongs to and its Base64 payload.
 */
public class EnvelopeRouteResponse extends BaseModel {
    @SerializedName("code")
    private String code;
    @SerializedName("data")
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    @Override
    public boolean noErrors() {
        return true;
    }

    @Override
    public String getError() {
        return "";
    }
}
