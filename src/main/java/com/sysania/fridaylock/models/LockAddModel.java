/*
 * Request model that pairs an invite code with a public key, plus a transient Lock built from a
 * scanned device. isValid requires both strings to be non-null and non-empty. setPublicKey and
 * setSuccess notify observers, but setInviteCode does not.
 */
package com.sysania.fridaylock.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LockAddModel extends ConvertModel {

    @SerializedName("public_key")
    private String publicKey;
    @SerializedName("invite_code")
    private String inviteCode;

    private transient Lock lock;
    private transient boolean isSuccess = false;

    public LockAddModel(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public Lock getLock() {
        return lock;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        notifyChange();
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
        notifyChange();
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(publicKey) && !TextUtils.isEmpty(inviteCode);
    }

    /**
     * Keeps only the device's manufacture data as the code and its key id; every other Lock field
     * stays at its default. The lock field is transient, so Gson leaves it out of the request.
     */
    public void setLockFromDevice(DeviceModel lock) {
        Lock newLock = new Lock();
        newLock.setCode(lock.getManufactureData());
        newLock.setKeyId(lock.getKeyId());
        this.lock = newLock;
    }
}
