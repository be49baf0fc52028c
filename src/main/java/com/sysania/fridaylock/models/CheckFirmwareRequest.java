/*
 * Request body for a firmware check, serialized by Gson under the snake_case keys shown. The
 * constructor copies the lock code, public key and all five versions (sd, bl, app, hw, wifi) from
 * a device. The setters can then override single values. The reply and the result text sit in
 * transient fields that stay out of the JSON, and setting either notifies data-binding observers.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

public class CheckFirmwareRequest extends ConvertModel {

    @SerializedName("app_version")
    private int appVersion;
    @SerializedName("hw_version")
    private int hwVersion;
    @SerializedName("bl_version")
    private int blVersion;
    @SerializedName("sd_version")
    private int sdVersion;
    @SerializedName("wifi_version")
    private int wifiVersion;

    @SerializedName("lock_code")
    private String lockCode;
    /**
     * transient: Gson leaves result and response out of the serialized request.
     */
    private transient String result;
    @SerializedName("lock_key")
    private String lockKey;
    private transient CheckFirmwareResponse response;

    /**
     * Every serialized field is filled here, so a request is complete once constructed.
     */
    public CheckFirmwareRequest(DeviceModel device) {
        lockCode = device.getManufactureData();
        lockKey = device.getLockData().getLockPublicKey();
        sdVersion = device.getSdVersion();
        blVersion = device.getBlVersion();
        appVersion = device.getAppVersion();
        hwVersion = device.getHwVersion();
        wifiVersion = device.getWifiVersion();
    }

    public int getWifiVersion() {
        return wifiVersion;
    }

    public void setWifiVersion(int wifiVersion) {
        this.wifiVersion = wifiVersion;
    }

    public int getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(int hwVersion) {
        this.hwVersion = hwVersion;
    }

    public int getBlVersion() {
        return blVersion;
    }

    public void setBlVersion(int blVersion) {
        this.blVersion = blVersion;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public int getSdVersion() {
        return sdVersion;
    }

    public void setSdVersion(int sdVersion) {
        this.sdVersion = sdVersion;
    }

    public String getLockCode() {
        return lockCode;
    }

    public void setLockCode(String lockCode) {
        this.lockCode = lockCode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
        // Notifies observers so bound views can show the new result.
        notifyChange();
    }

    public CheckFirmwareResponse getResponse() {
        return response;
    }

    public void setResponse(CheckFirmwareResponse response) {
        this.response = response;
        // Storing the reply also notifies observers; the reply's own noErrors tells whether it
        // carries an error.
        notifyChange();
    }

    public String getLockKey() {
        return lockKey;
    }

    public void setLockKey(String lockKey) {
        this.lockKey = lockKey;
    }
}
