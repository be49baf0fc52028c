package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response carrying one info string. noErrors is always true and getError is always the empty
 * string.
 */
public class UserProfileResponse extends BaseModel {
    @SerializedName("info")
    private String info;

    public String getInfo() {
        return info;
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
