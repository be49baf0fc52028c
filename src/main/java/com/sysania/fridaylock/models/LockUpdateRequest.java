/*
 * Carries a lock's name, status, place name and timezone with its preference flags, a code and an
 * int id, and passes between Android components as a Parcelable. CREATOR rebuilds an instance
 * through the private Parcel constructor, which must read fields in exactly the order
 * writeToParcel writes them. The connection, registration and success setters call notifyChange.
 * setRegistered and setSuccess both also replace the single errorMessage field, so whichever of
 * them ran last decides the message.
 */
package com.sysania.fridaylock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LockUpdateRequest extends ConvertModel implements Parcelable {

    public static final Parcelable.Creator<LockUpdateRequest> CREATOR = new Parcelable.Creator<LockUpdateRequest>() {
        @Override
        public LockUpdateRequest createFromParcel(Parcel source) {
            return new LockUpdateRequest(source);
        }

        @Override
        public LockUpdateRequest[] newArray(int size) {
            return new LockUpdateRequest[size];
        }
    };

    @SuppressWarnings("unused")
    @SerializedName(value = "name")
    private String name;
    @SuppressWarnings("unused")
    @SerializedName(value = "status")
    private String status;
    @SuppressWarnings("unused")
    @SerializedName(value = "place_name")
    private String placeName;
    @SuppressWarnings("unused")
    @SerializedName(value = "timezone")
    private String timeZone;
    /**
     * Declared transient, like every field below it, so Java serialization skips it, and so does
     * Gson under its default exclusion of transient fields, despite the JSON key. auto lock and
     * low battery notification default to true.
     */
    @SuppressWarnings("unused")
    @SerializedName(value = "auto_lock")
    private transient boolean isAutoLock = true;
    @SuppressWarnings("unused")
    @SerializedName(value = "low_battery_notification")
    private transient boolean isLowBatteryNotification = true;
    @SuppressWarnings("unused")
    @SerializedName(value = "auto_update_firmware")
    private transient boolean isAutoUpdateFirmware = false;
    @SuppressWarnings("unused")
    @SerializedName(value = "code")
    private transient String code;
    private transient int id;
    /**
     * isRegistered, isSuccess and errorMessage are never written to the Parcel. A copy made
     * through CREATOR therefore has isRegistered and isSuccess false and errorMessage null, and of
     * these status fields only isConnected survives.
     */
    private transient boolean isConnected = false, isRegistered = false;
    /**
     * Boxed, but only ever assigned non-null values here, which is what lets isSuccess() unbox it
     * directly.
     */
    private transient Boolean isSuccess = false;
    private transient String errorMessage;

    /**
     * Reads strings, flag bytes, the int id and isConnected in the same sequence writeToParcel
     * emits them. Any non-zero flag byte reads back as true.
     */
    private LockUpdateRequest(Parcel in) {
        this.placeName = in.readString();
        this.name = in.readString();
        this.status = in.readString();
        this.timeZone = in.readString();
        this.isAutoLock = in.readByte() != 0;
        this.isLowBatteryNotification = in.readByte() != 0;
        this.isAutoUpdateFirmware = in.readByte() != 0;
        this.code = in.readString();
        this.id = in.readInt();
        this.isConnected = in.readByte() != 0;
    }

    public LockUpdateRequest() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
        notifyChange();
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    /**
     * Sets the flag and overwrites errorMessage before notifyChange, so observers reading
     * getErrorMessage see the message that goes with this outcome.
     */
    public void setRegistered(boolean registered, String errorMessage) {
        isRegistered = registered;
        this.errorMessage = errorMessage;
        notifyChange();
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success, String errorMessage) {
        isSuccess = success;
        this.errorMessage = errorMessage;
        notifyChange();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isAutoLock() {
        return isAutoLock;
    }

    public void setAutoLock(boolean autoLock) {
        isAutoLock = autoLock;
    }

    public boolean isLowBatteryNotification() {
        return isLowBatteryNotification;
    }

    public void setLowBatteryNotification(boolean lowBatteryNotification) {
        isLowBatteryNotification = lowBatteryNotification;
    }

    public boolean isAutoUpdateFirmware() {
        return isAutoUpdateFirmware;
    }

    public void setAutoUpdateFirmware(boolean autoUpdateFirmware) {
        isAutoUpdateFirmware = autoUpdateFirmware;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.placeName);
        dest.writeString(this.name);
        dest.writeString(this.status);
        dest.writeString(this.timeZone);
        dest.writeByte(this.isAutoLock ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLowBatteryNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAutoUpdateFirmware ? (byte) 1 : (byte) 0);
        dest.writeString(this.code);
        dest.writeInt(this.id);
        dest.writeByte(this.isConnected ? (byte) 1 : (byte) 0);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
