/*
 * Holds the server's status block for a places reply: whether messages are pending and their
 * codes, and whether a firmware update is needed and the codes it applies to. Gson fills it
 * through the package-private constructor. PlacesResponse reads it through isPending and
 * isFwUpdateNeeded.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents Pending Messages
 */
public class ServerMessages extends android.databinding.BaseObservable {

    /**
     * Both code lists are CopyOnWriteArrayList, so iterating one while another thread adds codes
     * never throws ConcurrentModificationException.
     */
    @Expose @SerializedName("messages_codes")
    private CopyOnWriteArrayList<String> codes = new CopyOnWriteArrayList<>();

    @Expose @SerializedName("messages_pending")
    private boolean pending;

    @Expose @SerializedName("needs_fw_update")
    private boolean needsFwUpdate;

    @Expose @SerializedName("needs_fw_update_codes")
    private CopyOnWriteArrayList<String> fwUpdateCodes = new CopyOnWriteArrayList<>();

    ServerMessages() {

    }

    public CopyOnWriteArrayList<String> getCodes() {
        return codes;
    }

    public void setCodes(CopyOnWriteArrayList<String> codes) {
        this.codes = codes;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares both flags and both code lists. Lists match element by element in order, so the
        // same codes in another order are unequal.
        if (!(o instanceof ServerMessages)) return false;

        ServerMessages that = (ServerMessages) o;

        if (pending != that.pending) return false;
        if (needsFwUpdate != that.needsFwUpdate) return false;
        if (codes != null ? !codes.equals(that.codes) : that.codes != null) return false;
        return fwUpdateCodes != null ? fwUpdateCodes.equals(that.fwUpdateCodes) : that.fwUpdateCodes == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal messages hash alike.
        int result = codes != null ? codes.hashCode() : 0;
        result = 31 * result + (pending ? 1 : 0);
        result = 31 * result + (needsFwUpdate ? 1 : 0);
        result = 31 * result + (fwUpdateCodes != null ? fwUpdateCodes.hashCode() : 0);
        return result;
    }

    public boolean isNeedsFwUpdate() {
        return needsFwUpdate;
    }

    public void setNeedsFwUpdate(boolean needsFwUpdate) {
        this.needsFwUpdate = needsFwUpdate;
    }

    public CopyOnWriteArrayList<String> getFwUpdateCodes() {
        return fwUpdateCodes;
    }

    public void setFwUpdateCodes(CopyOnWriteArrayList<String> fwUpdateCodes) {
        this.fwUpdateCodes = fwUpdateCodes;
    }
}
