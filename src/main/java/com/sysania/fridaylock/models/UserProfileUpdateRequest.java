/*
 * Request body for updating a user profile, covering recurring and restricted time windows, locks,
 * keys, access and key types, place and timezone. Gson writes it with snake_case keys. Transient
 * outcome state rides along without being serialized: setInfo and setSuccess report success, fail
 * reports an error message, and each one calls notifyChange after updating so observers read
 * consistent values.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserProfileUpdateRequest extends ConvertModel {

    @Expose
    @SerializedName(value = "recurring_days")
    private String recurringDays;

    @Expose
    @SerializedName(value = "recurring_start")
    private String recurringStart;

    @Expose
    @SerializedName(value = "recurring_end")
    private String recurringEnd;

    @Expose
    @SerializedName(value = "notify")
    private String notify;

    @Expose
    @SerializedName(value = "username")
    private String userName;

    /**
     * locks and keys start as empty lists, so callers can add to them without a null check. Gson
     * then writes an empty array instead of leaving the key out, as it does by default for null.
     */
    @Expose
    @SerializedName(value = "locks")
    private List<String> locks = new ArrayList<>();

    @Expose
    @SerializedName(value = "keys")
    private List<Integer> keys = new ArrayList<>();

    @Expose
    @SerializedName(value = "restricted_start")
    private String restrictedStart;

    @Expose
    @SerializedName(value = "restricted_end")
    private String restrictedEnd;

    @Expose
    @SerializedName(value = "key_type")
    private String keyType;

    @Expose
    @SerializedName(value = "access_type")
    private String accessType;

    @Expose
    @SerializedName(value = "place_name")
    private String placeName;

    @Expose
    @SerializedName(value = "timezone")
    private String timeZone;

    /**
     * transient keeps these three fields out of Gson output and input. errorMessage starts as an
     * empty string, so getErrorMessage returns non-null until fail is called with null.
     */
    private transient String errorMessage = "";
    private transient boolean isSuccess;
    private transient String info;

    public String getRecurringDays() {
        return recurringDays;
    }

    public void setRecurringDays(String recurringDays) {
        this.recurringDays = recurringDays;
    }

    public String getRecurringStart() {
        return recurringStart;
    }

    public void setRecurringStart(String recurringStart) {
        this.recurringStart = recurringStart;
    }

    public String getRecurringEnd() {
        return recurringEnd;
    }

    public void setRecurringEnd(String recurringEnd) {
        this.recurringEnd = recurringEnd;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<String> getLocks() {
        return locks;
    }

    /**
     * Passing null here replaces the default empty list, and getLocks then returns null.
     */
    public void setLocks(List<String> locks) {
        this.locks = locks;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getRestrictedStart() {
        return restrictedStart;
    }

    public void setRestrictedStart(String restrictedStart) {
        this.restrictedStart = restrictedStart;
    }

    public List<Integer> getKeys() {
        return keys;
    }

    public void setKeys(List<Integer> keys) {
        this.keys = keys;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getRestrictedEnd() {
        return restrictedEnd;
    }

    public void setRestrictedEnd(String restrictedEnd) {
        this.restrictedEnd = restrictedEnd;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * errorMessage is not cleared here, so a message from an earlier fail call stays readable
     * after success.
     */
    public void setSuccess() {
        isSuccess = true;
        notifyChange();
    }

    /**
     * The flag and message change before notifyChange so that listeners see both updated together.
     */
    public void fail(String errorMessage) {
        isSuccess = false;
        this.errorMessage = errorMessage;
        notifyChange();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Storing info also marks the request successful and notifies observers, so this setter
     * reports the successful result as well as saving the text.
     */
    public void setInfo(String info) {
        this.info = info;
        setSuccess();
    }
}
