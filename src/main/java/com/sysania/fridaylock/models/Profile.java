/*
 * Holds the signed-in user's profile as Gson reads it and supplies display helpers: a full name,
 * upper-case initials, and a photo value in which an empty string becomes null. copy pulls fields
 * from another Profile, then calls notifyChange so observers see the whole update in one step. The
 * transient placeholder drawable lives only in memory and is ignored by Gson, equals and hashCode.
 */
package com.sysania.fridaylock.models;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model for Profile
 */
public class Profile extends ConvertModel {

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("verified")
    private boolean verified;

    @Expose
    @SerializedName("emails")
    private ArrayList<Email> emails = new ArrayList<>();

    @Expose
    @SerializedName("photo")
    private String photo;

    private transient Drawable placeholder;

    /**
     * Returns null for both an empty and a null photo, so callers only need a null check.
     */
    public String getPhoto() {
        return (photo == null || photo.isEmpty()) ? null : photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Java string concatenation turns a null part into the text null, so a first name of Ann with
     * no last name gives "Ann null".
     */
    public String getName() {
        return firstName + " " + lastName;
    }

    public ArrayList<Email> getEmails() {
        return emails;
    }

    public void setEmails(ArrayList<Email> emails) {
        this.emails = emails;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Never returns null; a missing username becomes an empty string.
     */
    public String getUsername() {
        return username == null ? "" : username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean getVerified() {
        return verified;
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
     */
    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    /**
     * Copies every server field except username. Photo comes through getPhoto, so an empty photo
     * becomes null. The emails list is shared with other, not copied.
     */
    public void copy(Profile other) {
        lastName = other.getLastName();
        firstName = other.getFirstName();
        emails = other.getEmails();
        phoneNumber = other.getPhoneNumber();
        photo = other.getPhoto();
        setVerified(other.getVerified());
        notifyChange();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a Profile. The placeholder
        // takes no part in equality.
        if (o == null || getClass() != o.getClass()) return false;

        Profile profile = (Profile) o;

        if (verified != profile.verified) return false;
        if (emails != null ? !emails.equals(profile.emails) : profile.emails != null)
            return false;
        if (firstName != null ? !firstName.equals(profile.firstName) : profile.firstName != null)
            return false;
        if (lastName != null ? !lastName.equals(profile.lastName) : profile.lastName != null)
            return false;
        if (phoneNumber != null ? !phoneNumber.equals(profile.phoneNumber) : profile.phoneNumber != null)
            return false;
        if (username != null ? !username.equals(profile.username) : profile.username != null)
            return false;
        return photo != null ? photo.equals(profile.photo) : profile.photo == null;

    }

    @Override
    public int hashCode() {
        int result = emails != null ? emails.hashCode() : 0;
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (verified ? 1 : 0);
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        return result;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Joins the first character of each name and upper-cases the result, so ann and lee give AL.
     * An empty or null name adds nothing, so a profile with only the last name lee gives L.
     */
    public String getCapitals() {
        return (getFirstCap() + getLastCap()).toUpperCase();
    }

    /**
     * Always false for a profile.
     */
    public boolean hasRemoteDevice() {
        return false;
    }

    private String getLastCap() {
        return !TextUtils.isEmpty(lastName) ? lastName.substring(0, 1) : "";
    }

    private String getFirstCap() {
        return !TextUtils.isEmpty(firstName) ? firstName.substring(0, 1) : "";
    }
}
