/*
 * Geofence entry with a lock code, a stored position and a flag for which fence is armed. equals
 * and hashCode use the code alone, so collections treat two entries for the same lock as
 * duplicates whatever their position or flag.
 */
package com.sysania.fridaylock.models;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A geofenced lock: its code, the stored position and whether the exit fence is the armed one.
 * Two models are equal when their lock codes are.
 */
public class GeoLockModel {
    private String code;
    private double latitude;
    private double longitude;
    private boolean exitEvent;

    /**
     * This constructor leaves the position at 0.0 and the flag false. That is enough to find or
     * remove the matching entry through equals.
     */
    public GeoLockModel(String code) {
        this.code = code;
    }

    public GeoLockModel(String code, double latitude, double longitude, boolean exitEvent) {
        this.code = code;
        this.latitude = latitude;
        this.longitude = longitude;
        this.exitEvent = exitEvent;
    }

    /**
     * Gson needs the full generic type to rebuild a List of GeoLockModel, which the anonymous
     * TypeToken subclass keeps.
     */
    public static Type getListTokenType() {
        return new TypeToken<List<GeoLockModel>>() {
        }.getType();
    }

    public String getCode() {
        return code;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isExitEvent() {
        return exitEvent;
    }

    public void setExitEvent(boolean exitEvent) {
        this.exitEvent = exitEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeoLockModel)) return false;
        GeoLockModel that = (GeoLockModel) o;
        // Two null codes count as equal, which is consistent with hashCode returning 0 for null.
        return code != null ? code.equals(that.code) : that.code == null;
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }
}
