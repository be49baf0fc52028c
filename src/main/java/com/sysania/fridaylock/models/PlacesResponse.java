/*
 * Wraps the server's places reply. Gson fills the places list and the server status block, while
 * two transient flags that Gson skips record whether loading succeeded and whether the data came
 * from stored preferences. Callers read this state through noErrors, isPending and
 * isFwUpdateNeeded.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wrapper for the places response
 */
public class PlacesResponse extends BaseModel {

    @Expose @SerializedName("places")
    private List<Place> mPlaces = new ArrayList<>();

    @Expose @SerializedName("server")
    private ServerMessages server;

    /**
     * setSuccess sets this to true and notifies observers via notifyChange; no shown code sets it
     * back to false.
     */
    private transient Boolean isSuccess = false;
    private transient boolean isFromPref = false;

    public PlacesResponse() {
    }

    public PlacesResponse(boolean isFromPref) {
        this.isFromPref = isFromPref;
    }

    public List<Place> getPlaces() {
        return mPlaces;
    }

    public void setPlaces(List<Place> places) {
        mPlaces = places;
    }

    public void setSuccess() {
        isSuccess = true;
        notifyChange();
    }

    public Boolean getSuccess() {
        return isSuccess;
    }

    /**
     * A null places list counts as an error; an empty one is an account without locks.
     */
    @Override
    public boolean noErrors() {
        return getPlaces() != null;
    }

    public ServerMessages getServer() {
        return server;
    }

    public void setServer(ServerMessages server) {
        this.server = server;
    }

    /**
     * True only when a server block exists, its pending flag is set and it lists at least one
     * code.
     */
    public boolean isPending() {
        return server != null && server.isPending() && server.getCodes().size() > 0;
    }

    /**
     * Dereferences server without a null check, so call this only after isPending has returned
     * true; the same holds for getFwUpdateCodes with isFwUpdateNeeded.
     */
    public CopyOnWriteArrayList<String> getPendingCodes() {
        return server.getCodes();
    }

    public boolean isFwUpdateNeeded() {
        return server != null && server.isNeedsFwUpdate();
    }

    public CopyOnWriteArrayList<String> getFwUpdateCodes() {
        return server.getFwUpdateCodes();
    }

    public boolean isFromPref() {
        return isFromPref;
    }

    public void setFromPref(boolean isFromPref) {
        this.isFromPref = isFromPref;
    }

    /**
     * Always null, so callers learn of failure only through noErrors.
     */
    @Override
    public String getError() {
        return null;
    }
}
