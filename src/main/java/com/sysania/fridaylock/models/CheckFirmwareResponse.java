/*
 * Parsed firmware-check reply holding, for each of the app, sd, bl and wifi images, an upgrade
 * flag, a version, a download URL and a start address. It also keeps a name, a description, a
 * can-upgrade flag and a result text. The package-private by-type lookups map numeric image types
 * to these fields: 1 app, 2 sd, 3 bl, 4 wifi. CanUpdateFirmwareRequest uses the same codes for the
 * first three. The error state comes only from result: null or empty means success.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

public class CheckFirmwareResponse extends BaseModel {
    /**
     * Error text of the reply; noErrors treats null and empty as success, and getError returns it
     * unchanged.
     */
    @SerializedName("result")
    private String result;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    /**
     * Upgrade flags are ints; hasUpdates counts any value above 0, while
     * CanUpdateFirmwareRequest.checkIsUpdated accepts only 1.
     */
    @SerializedName("app_upgrade")
    private int appUpgrade;
    @SerializedName("app_version")
    private int appVersion;
    @SerializedName("app_url")
    private String appUrl;
    @SerializedName("app_start_address")
    private int appStartAddress;
    @SerializedName("sd_upgrade")
    private int sdUpgrade;
    @SerializedName("sd_version")
    private int sdVersion;
    @SerializedName("sd_url")
    private String sdUrl;
    @SerializedName("sd_start_address")
    private int sdStartAddress;
    @SerializedName("bl_upgrade")
    private int blUpgrade;
    @SerializedName("bl_version")
    private int blVersion;
    @SerializedName("bl_url")
    private String blUrl;
    @SerializedName("bl_start_address")
    private int blStartAddress;
    @SerializedName("wifi_upgrade")
    private int wifiUpgrade;
    @SerializedName("wifi_version")
    private int wifiVersion;
    @SerializedName("wifi_url")
    private String wifiUrl;
    @SerializedName("wifi_start_address")
    private int wifiStartAddress;
    /**
     * Stored and exposed as-is; hasUpdates does not read it.
     */
    @SerializedName("can_upgrade")
    private int canUpgrade;

    public int getWifiUpgrade() {
        return wifiUpgrade;
    }

    public void setWifiUpgrade(int wifiUpgrade) {
        this.wifiUpgrade = wifiUpgrade;
    }

    public int getWifiVersion() {
        return wifiVersion;
    }

    public void setWifiVersion(int wifiVersion) {
        this.wifiVersion = wifiVersion;
    }

    public String getWifiUrl() {
        return wifiUrl;
    }

    public void setWifiUrl(String wifiUrl) {
        this.wifiUrl = wifiUrl;
    }

    public int getWifiStartAddress() {
        return wifiStartAddress;
    }

    public void setWifiStartAddress(int wifiStartAddress) {
        this.wifiStartAddress = wifiStartAddress;
    }

    /**
     * Only setter for result; it is read back through getError.
     */
    public void setResult(String result) {
        this.result = result;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAppUpgrade() {
        return appUpgrade;
    }

    public void setAppUpgrade(int appUpgrade) {
        this.appUpgrade = appUpgrade;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getAppStartAddress() {
        return appStartAddress;
    }

    public void setAppStartAddress(int appStartAddress) {
        this.appStartAddress = appStartAddress;
    }

    public int getSdUpgrade() {
        return sdUpgrade;
    }

    public void setSdUpgrade(int sdUpgrade) {
        this.sdUpgrade = sdUpgrade;
    }

    public int getSdVersion() {
        return sdVersion;
    }

    public void setSdVersion(int sdVersion) {
        this.sdVersion = sdVersion;
    }

    public String getSdUrl() {
        return sdUrl;
    }

    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public int getSdStartAddress() {
        return sdStartAddress;
    }

    public void setSdStartAddress(int sdStartAddress) {
        this.sdStartAddress = sdStartAddress;
    }

    public int getBlUpgrade() {
        return blUpgrade;
    }

    public void setBlUpgrade(int blUpgrade) {
        this.blUpgrade = blUpgrade;
    }

    public int getBlVersion() {
        return blVersion;
    }

    public void setBlVersion(int blVersion) {
        this.blVersion = blVersion;
    }

    public String getBlUrl() {
        return blUrl;
    }

    public void setBlUrl(String blUrl) {
        this.blUrl = blUrl;
    }

    public int getBlStartAddress() {
        return blStartAddress;
    }

    public void setBlStartAddress(int blStartAddress) {
        this.blStartAddress = blStartAddress;
    }

    public int getCanUpgrade() {
        return canUpgrade;
    }

    public void setCanUpgrade(int canUpgrade) {
        this.canUpgrade = canUpgrade;
    }

    /**
     * Download URL for an image type code; an unknown code yields an empty string, while a known
     * code returns its field, which may be null.
     */
    String getUrlByType(short type) {
        String url;

        switch (type) {
            case 3:
                url = blUrl;
                break;
            case 1:
                url = appUrl;
                break;
            case 2:
                url = sdUrl;
                break;
            case 4:
                url = wifiUrl;
                break;
            default:
                url = "";
                break;
        }
        return url;
    }

    /**
     * Offered version for a type code, using the same mapping; an unknown code yields 0.
     */
    int getVersionByType(short type) {
        int version;

        switch (type) {
            case 3:
                version = blVersion;
                break;
            case 1:
                version = appVersion;
                break;
            case 2:
                version = sdVersion;
                break;
            case 4:
                version = wifiVersion;
                break;
            default:
                version = 0;
                break;
        }
        return version;
    }

    /**
     * Start address for a type code, using the same mapping; the local named version holds an
     * address here, and an unknown code yields 0.
     */
    int getTargetAddressByType(short type) {
        int version;

        switch (type) {
            case 3:
                version = blStartAddress;
                break;
            case 1:
                version = appStartAddress;
                break;
            case 2:
                version = sdStartAddress;
                break;
            case 4:
                version = wifiStartAddress;
                break;
            default:
                version = 0;
                break;
        }
        return version;
    }

    @Override
    public boolean noErrors() {
        // E.g. a reply without result, or with "", passes; any non-empty text fails and is what
        // getError returns.
        return result == null || result.equals("");
    }

    @Override
    public String getError() {
        return result;
    }

    public boolean hasUpdates() {
        // True if any of the four upgrade flags is positive, e.g. appUpgrade 0 with wifiUpgrade 1
        // gives true; canUpgrade is not consulted.
        return appUpgrade > 0 || sdUpgrade > 0 || blUpgrade > 0 || wifiUpgrade > 0;
    }
}
