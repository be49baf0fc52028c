/*
 * Revocation request body with a token, device id and registration id, fixed in the constructor.
 * It also carries a success flag that only setSuccess changes.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

/**
 * Token revocation request; the success flag stays local and notifies observers.
 */
public class LogoutModel extends ConvertModel {
    @SerializedName("token")
    private String token;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("registration_id")
    private String registrationId;

    /**
     * transient keeps the flag out of Gson serialization, so the server never receives it.
     */
    private transient boolean isSuccess = false;

    public LogoutModel(String token, String deviceId, String registrationId) {
        this.token = token;
        this.deviceId = deviceId;
        this.registrationId = registrationId;
    }

    public void setSuccess() {
        isSuccess = true;
        notifyChange();
    }
}
