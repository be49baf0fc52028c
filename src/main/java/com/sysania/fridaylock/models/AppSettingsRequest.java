/*
 * Request body with a device id and a registration id, both set after construction and sent under
 * their annotated keys.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

/**
 * A null registration id is left out of the JSON.
 */
public class AppSettingsRequest extends ConvertModel {
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("registration_id")
    private String registrationId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
