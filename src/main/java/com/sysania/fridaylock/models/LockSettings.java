/*
 * Holds a lock's five on/off preferences plus an int and a string version, with value equality
 * over all seven fields. Each boolean setter and setCombinedVersion store the value and then call
 * notifyChange, while setVersion stores silently. from copies another instance's fields into this
 * one, so existing references to this object see the new values.
 */
package com.sysania.fridaylock.models;

@SuppressWarnings("unused")
public class LockSettings extends ConvertModel {

    /**
     * All five flags start false. equals and hashCode read these fields directly rather than
     * through the getters.
     */
    private boolean isAutoLock, isAutoUnlock, isSlideToUnlock, isLowBatteryNotify, isAutoUpdate;
    /**
     * Starts as an empty string, not null, so a fresh instance compares unequal to one whose
     * combinedVersion was set to null.
     */
    private String combinedVersion = "";
    private int version;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LockSettings)) return false;

        LockSettings that = (LockSettings) o;

        if (isAutoLock != that.isAutoLock) return false;
        if (isAutoUnlock != that.isAutoUnlock) return false;
        if (isSlideToUnlock != that.isSlideToUnlock) return false;
        if (isLowBatteryNotify != that.isLowBatteryNotify) return false;
        if (isAutoUpdate != that.isAutoUpdate) return false;
        if (version != that.version) return false;
        // Handles a null combinedVersion: two nulls are equal, and null against any string is not.
        return combinedVersion != null ? combinedVersion.equals(that.combinedVersion) : that.combinedVersion == null;

    }

    @Override
    public int hashCode() {
        // Folds the same fields equals compares with the 31 multiplier, so equal objects hash
        // alike, and each flag contributes 0 or 1. For example, with only isAutoLock true,
        // combinedVersion "" (hash 0) and version 0, the 1 is multiplied by 31 six times, giving
        // 887503681.
        int result = (isAutoLock ? 1 : 0);
        result = 31 * result + (isAutoUnlock ? 1 : 0);
        result = 31 * result + (isSlideToUnlock ? 1 : 0);
        result = 31 * result + (isLowBatteryNotify ? 1 : 0);
        result = 31 * result + (isAutoUpdate ? 1 : 0);
        result = 31 * result + (combinedVersion != null ? combinedVersion.hashCode() : 0);
        result = 31 * result + version;
        return result;
    }

    public boolean isAutoUpdate() {
        return isAutoUpdate;
    }

    public void setIsAutoUpdate(boolean isAutoUpdate) {
        this.isAutoUpdate = isAutoUpdate;
        notifyChange();
    }

    public boolean isLowBatteryNotify() {
        return isLowBatteryNotify;
    }

    public void setIsLowBatteryNotify(boolean isLowBatteryNotify) {
        this.isLowBatteryNotify = isLowBatteryNotify;
        notifyChange();
    }

    public boolean isSlideToUnlock() {
        return isSlideToUnlock;
    }

    public void setIsSlideToUnlock(boolean isSlideToUnlock) {
        this.isSlideToUnlock = isSlideToUnlock;
        notifyChange();
    }

    public boolean isAutoUnlock() {
        return isAutoUnlock;
    }

    public void setIsAutoUnlock(boolean isAutoUnlock) {
        this.isAutoUnlock = isAutoUnlock;
        notifyChange();
    }

    public boolean isAutoLock() {
        return isAutoLock;
    }

    public void setIsAutoLock(boolean isAutoLock) {
        this.isAutoLock = isAutoLock;
        notifyChange();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCombinedVersion() {
        return combinedVersion;
    }

    public void setCombinedVersion(String combinedVersion) {
        this.combinedVersion = combinedVersion;
        notifyChange();
    }

    /**
     * Copies the flags and version by direct assignment, bypassing their setters, then routes
     * combinedVersion through setCombinedVersion, so notifyChange runs once for the whole copy. A
     * null lockSettings throws NullPointerException on the first read.
     */
    public void from(LockSettings lockSettings) {
        isAutoLock = lockSettings.isAutoLock;
        isAutoUnlock = lockSettings.isAutoUnlock;
        isSlideToUnlock = lockSettings.isSlideToUnlock;
        isLowBatteryNotify = lockSettings.isLowBatteryNotify;
        isAutoUpdate = lockSettings.isAutoUpdate;
        version = lockSettings.version;
        setCombinedVersion(lockSettings.combinedVersion);
    }
}
