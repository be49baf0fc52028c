/*
 * Gson fills the three fields from the annotated JSON keys. The Parcel constructor and
 * writeToParcel carry the same fields between components. There are no setters, so an instance
 * comes only from Gson or from a Parcel.
 */
package com.sysania.fridaylock.models;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One history entry of a place: what happened (code), its text and when.
 */
public class Activity extends BaseObservable implements Parcelable {
    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<Activity> CREATOR = new Creator<Activity>() {
        @Override
        public Activity createFromParcel(Parcel in) {
            return new Activity(in);
        }

        @Override
        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };

    @SerializedName("description")
    private String description;
    @SerializedName("code")
    private String code;
    @SerializedName("happened_on")
    private String happenedOn;

    /**
     * The read order has to match writeToParcel (description, code, happenedOn). Otherwise the
     * values land in the wrong fields.
     */
    private Activity(Parcel in) {
        description = in.readString();
        code = in.readString();
        happenedOn = in.readString();
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getHappenedOn() {
        return happenedOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(code);
        dest.writeString(happenedOn);
    }
}
