/*
 * Collects the names, emails and photo to send as a profile update, filled from a Profile or a
 * RestoreModel. It tracks the outcome in transient success and error fields that Gson skips.
 * setSuccess, fromProfile and fail call notifyChange so bound observers see the new state; the
 * plain setters and copy do not. Parcelable support lets the request move between Android
 * components.
 */
package com.sysania.fridaylock.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents profile update request
 */
public class ProfileUpdateRequest extends ConvertModel implements Parcelable {

    public static final Creator<ProfileUpdateRequest> CREATOR = new Creator<ProfileUpdateRequest>() {
        @Override
        public ProfileUpdateRequest createFromParcel(Parcel in) {
            return new ProfileUpdateRequest(in);
        }

        @Override
        public ProfileUpdateRequest[] newArray(int size) {
            return new ProfileUpdateRequest[size];
        }
    };

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    @SerializedName("emails")
    private List<String> emails = new ArrayList<>();

    @Expose
    @SerializedName("photo")
    private String photo;

    private transient boolean isSuccess;

    private transient String errorMessage = "";

    private transient boolean isEmpty;

    public ProfileUpdateRequest() {
    }

    /**
     * Mirrors writeToParcel field by field. errorMessage is not parcelled, so a restored request
     * starts with an empty message.
     */
    private ProfileUpdateRequest(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        // A flag byte of 1 means the emails list follows; 0 means it was null.
        if (in.readByte() == 0x01) {
            emails = new ArrayList<>();
            in.readList(emails, Email.class.getClassLoader());
        } else {
            emails = null;
        }
        isSuccess = in.readByte() != 0;
        isEmpty = in.readByte() != 0;
        photo = in.readString();
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess() {
        isSuccess = true;
        notifyChange();
    }

    /**
     * True when either name is null or empty, so a set first name with an empty last name gives
     * true.
     */
    public boolean isEmptyNames() {
        return TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        if (emails == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(emails);
        }
        dest.writeByte((byte) (isSuccess ? 0x01 : 0x00));
        dest.writeByte((byte) (isEmpty ? 0x01 : 0x00));
        dest.writeString(photo);
    }

    /**
     * Copies names and photo but not emails, then marks success and notifies observers.
     */
    public void fromProfile(Profile profile) {
        copy(profile);
        setSuccess();
    }

    /**
     * Photo comes through getPhoto, so an empty profile photo becomes null here.
     */
    public void copy(Profile profile) {
        this.firstName = profile.getFirstName();
        this.lastName = profile.getLastName();
        this.photo = profile.getPhoto();
    }

    /**
     * Clears success and stores the message before notifying, so observers read both together.
     */
    public void fail(String message) {
        isSuccess = false;
        errorMessage = message;
        notifyChange();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Replaces the emails list with the list held by restoreModel and sends no change
     * notification.
     */
    public void fromRestoreModel(RestoreModel restoreModel) {
        firstName = restoreModel.getFirstName();
        lastName = restoreModel.getLastName();
        emails = restoreModel.getEmails();
        photo = restoreModel.getPhotoTag();
    }

}
