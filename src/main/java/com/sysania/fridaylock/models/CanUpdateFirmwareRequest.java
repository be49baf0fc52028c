/*
 * Request body asking whether a lock may install specific firmware images, serialized by Gson
 * under the snake_case keys shown. The constructor takes the lock code, public key and hardware
 * version from a device. The image versions are then filled per image through setVersionByType.
 * The reply and the result text live in transient fields that stay out of the JSON, and setting
 * either notifies observers. checkIsUpdated then compares the reply and the device's versions with
 * what was requested.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

public class CanUpdateFirmwareRequest extends ConvertModel {
    @SerializedName("app_version")
    private int appVersion;
    @SerializedName("hw_version")
    private int hwVersion;
    @SerializedName("bl_version")
    private int blVersion;
    @SerializedName("sd_version")
    private int sdVersion;
    @SerializedName("lock_code")
    private String lockCode;
    /**
     * transient: Gson skips this field and response, so neither goes into the request JSON.
     */
    private transient String result;
    @SerializedName("lock_key")
    private String lockKey;
    private transient CanUpdateFirmwareResponse response;

    public CanUpdateFirmwareRequest(DeviceModel device) {
        // bl, app and sd versions stay 0 here until setVersionByType fills them; checkIsUpdated
        // skips any image whose version is 0.
        lockCode = device.getManufactureData();
        lockKey = device.getLockData().getLockPublicKey();
        hwVersion = device.getHwVersion();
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
        // notifyChange lets data-binding observers react to the new result.
        notifyChange();
    }

    public CanUpdateFirmwareResponse getResponse() {
        return response;
    }

    public void setResponse(CanUpdateFirmwareResponse response) {
        this.response = response;
        // Must be set before checkIsUpdated is called with any non-zero requested version.
        notifyChange();
    }

    public String getLockKey() {
        return lockKey;
    }

    public void setLockKey(String lockKey) {
        this.lockKey = lockKey;
    }

    public void setVersionByType(FwInfoModel fwInfoModel) {
        // Type codes: 1 app, 2 sd, 3 bl, the same as CheckFirmwareResponse. Any other code, such
        // as 4, is ignored, so no wifi version is sent.
        switch (fwInfoModel.getType()) {
            case 3:
                blVersion = fwInfoModel.getVersion();
                break;
            case 1:
                appVersion = fwInfoModel.getVersion();
                break;
            case 2:
                sdVersion = fwInfoModel.getVersion();
                break;
        }
    }

    public boolean checkIsUpdated(DeviceModel model) {
        // Each of bl, app and sd passes if it was not requested (version 0). Otherwise the reply
        // must flag its upgrade with exactly 1, and the device must now report the requested
        // version. E.g. app 5 requested, others 0, appUpgrade 1: true when the device reports app
        // 5, false at 4. If nothing was requested, the reply is never read.
        return (((getBlVersion() == 0) || ((response.getBlUpgrade() == 1) && (model.getBlVersion() == getBlVersion()))))
                && (getAppVersion() == 0 || ((response.getAppUpgrade() == 1) && (model.getAppVersion() == getAppVersion())))
                && (getSdVersion() == 0 || ((response.getSdUpgrade() == 1) && (model.getSdVersion() == getSdVersion())));
    }
}
