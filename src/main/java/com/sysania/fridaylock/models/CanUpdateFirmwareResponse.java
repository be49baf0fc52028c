/*
 * Reply to a firmware-update request: everything CheckFirmwareResponse parses, plus a message list
 * and SHA-256 hash strings for the app, fw and bl images.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CanUpdateFirmwareResponse extends CheckFirmwareResponse {
    private ArrayList<EnvelopeRouteResponse> messages;

    @SerializedName("app_sha256")
    private String appSha256;
    @SerializedName("fw_sha256")
    private String fwSha256;
    @SerializedName("bl_sha256")
    private String blSha256;

    public ArrayList<EnvelopeRouteResponse> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<EnvelopeRouteResponse> messages) {
        this.messages = messages;
    }

    public String getAppSha256() {
        return appSha256;
    }

    public void setAppSha256(String appSha256) {
        this.appSha256 = appSha256;
    }

    public String getBlSha256() {
        return blSha256;
    }

    public void setBlSha256(String blSha256) {
        this.blSha256 = blSha256;
    }

    public String getFwSha256() {
        return fwSha256;
    }

    public void setFwSha256(String fwSha256) {
        this.fwSha256 = fwSha256;
    }

    @Override
    public String getError() {
        return "";
    }

    @Override
    public boolean noErrors() {
        return true;
    }
}
