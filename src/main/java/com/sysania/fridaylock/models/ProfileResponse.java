/*
 * Holds the reply to a profile update: the returned profile and a result string.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Represents response for update profile
 */
public class ProfileResponse extends BaseModel {

    private static final transient String RESULT_OK = "ok";

    @Expose
    @SerializedName("profile")
    private Profile mProfile;

    @Expose
    @SerializedName("result")
    private String mResult;

    public Profile getProfile() {
        return mProfile;
    }

    public void setProfile(Profile mProfile) {
        this.mProfile = mProfile;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    /**
     * Success needs a profile and a result equal to ok in any letter case, so OK passes and a null
     * result fails. On failure, getError returns the raw result.
     */
    @Override
    public boolean noErrors() {
        return mProfile != null && RESULT_OK.equalsIgnoreCase(mResult);
    }

    @Override
    public String getError() {
        return mResult;
    }


}
