/*
 * Holds an invitation that has been validated but not yet confirmed: the tries left, first name,
 * codes, access string, lock id and id list. fromResponse fills it from an
 * InvitationValidationResponse. Gson maps the fields to the snake_case JSON keys, and the
 * Parcelable methods let an instance be passed between Android components. writeToParcel and the
 * private Parcel constructor must read and write the same fields in the same order.
 */
package com.sysania.fridaylock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UnconfirmedPerson extends ConvertModel implements Parcelable {

    @Expose
    @SerializedName(value = "tries_remaining")
    private int triesRemaining;

    @Expose
    @SerializedName(value = "first_name")
    private String firstName;

    @Expose
    @SerializedName(value = "codes")
    private List<String> codes;

    @Expose
    @SerializedName(value = "access_str")
    private String accessStr;

    /**
     * This key uses a hyphen, unlike the others, and must match the JSON exactly or the field
     * stays null.
     */
    @Expose
    @SerializedName(value = "lock-uuid")
    private String lockUuid;

    @Expose
    @SerializedName(value = "uuids")
    private List<String> uuids;

    /**
     * Copies the six fields one by one through the setters. setCodes and setUuids keep whatever
     * list references the response hands back.
     */
    public static UnconfirmedPerson fromResponse(InvitationValidationResponse response) {
        UnconfirmedPerson unconfirmedPerson = new UnconfirmedPerson();
        unconfirmedPerson.setTriesRemaining(response.getTriesRemaining());
        unconfirmedPerson.setFirstName(response.getFirstName());
        unconfirmedPerson.setCodes(response.getCodes());
        unconfirmedPerson.setAccessStr(response.getAccessStr());
        unconfirmedPerson.setLockUuid(response.getLockUuid());
        unconfirmedPerson.setUuids(response.getUuids());
        return unconfirmedPerson;
    }

    public int getTriesRemaining() {
        return triesRemaining;
    }

    public void setTriesRemaining(int triesRemaining) {
        this.triesRemaining = triesRemaining;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public List<String> getCodes() {
        return codes;
    }

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }

    public String getAccessStr() {
        return accessStr;
    }

    public void setAccessStr(String accessStr) {
        this.accessStr = accessStr;
    }

    public String getLockUuid() {
        return lockUuid;
    }

    public void setLockUuid(String lockUuid) {
        this.lockUuid = lockUuid;
    }

    public List<String> getUuids() {
        return uuids;
    }

    public void setUuids(List<String> uuids) {
        this.uuids = uuids;
    }

    /**
     * Returning 0 marks the parcel as holding no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores no field names, so this write order must stay identical to the read
        // order in UnconfirmedPerson(Parcel); any mismatch shifts every later field.
        dest.writeInt(this.triesRemaining);
        dest.writeString(this.firstName);
        // A presence byte comes before each list so that null survives the round trip separately
        // from an empty list: 0 means null, 1 means a list follows.
        if (this.codes == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.codes);
        }
        dest.writeString(this.accessStr);
        dest.writeString(this.lockUuid);
        if (this.uuids == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.uuids);
        }
    }

    /**
     * The public no-argument constructor is the one fromResponse uses.
     */
    public UnconfirmedPerson() {
    }

    private UnconfirmedPerson(Parcel in) {
        this.triesRemaining = in.readInt();
        this.firstName = in.readString();
        // Only a flag of exactly 1 reads a list; any other byte leaves the field null, which
        // mirrors the 0 written for null.
        if (in.readByte() == 0x01) {
            this.codes = new ArrayList<>();
            // readList appends the stored elements into the fresh ArrayList, using the given class
            // loader to resolve element types.
            in.readList(this.codes, String.class.getClassLoader());
        } else {
            this.codes = null;
        }
        this.accessStr = in.readString();
        this.lockUuid = in.readString();
        if (in.readByte() == 0x01) {
            this.uuids = new ArrayList<>();
            in.readList(this.uuids, String.class.getClassLoader());
        } else {
            this.uuids = null;
        }
    }

    /**
     * The Android Parcelable contract needs this static CREATOR to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<UnconfirmedPerson> CREATOR =
            new Parcelable.Creator<UnconfirmedPerson>() {
                @Override
                public UnconfirmedPerson createFromParcel(Parcel source) {
                    return new UnconfirmedPerson(source);
                }

                @Override
                public UnconfirmedPerson[] newArray(int size) {
                    return new UnconfirmedPerson[size];
                }
            };
}
