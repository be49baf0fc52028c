/*
 * Response to registering a lock, carrying a result string, a slot and a key id.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

public class LockRegistrationResponse extends BaseModel {
    @SerializedName("result")
    private String result;
    @SerializedName("slot")
    private int slot;
    @SerializedName("key_id")
    private int keyId;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    /**
     * Succeeds only when result is exactly "ok"; null or any other text, even "OK", counts as an
     * error.
     */
    @Override
    public boolean noErrors() {
        return result != null && result.equals("ok");
    }

    /**
     * Returns the raw result, so on success this gives "ok"; null becomes an empty string.
     */
    @Override
    public String getError() {
        return result != null ? result : "";
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }
}
