/*
 * Parcelable request item holding a phone number and a first and last name. There are no getters,
 * so the fields leave only through Gson or writeToParcel.
 */
package com.sysania.fridaylock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An invited person as sent in an invitation's contacts list.
 */
public class Contact implements Parcelable {
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads follow the write order of
            // phone number, first name, last name. That order matches the constructor parameters.
            return new Contact(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;

    public Contact(String phoneNumber, String firstName, String lastName) {
        this.phoneNumber = phoneNumber;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeString(firstName);
        dest.writeString(lastName);
    }
}
